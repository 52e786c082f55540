/*
 * Records RTP packet samples in a recycling buffer and writes them as comma-separated lines to a
 * per-type log file on its own handler thread. addSample fills a spare Sample object and pushes it
 * into the buffer under the buffer's lock. The entry it gets back is kept for reuse. run is first
 * posted one second after construction and reposts itself after every pass, including failed ones,
 * so writing repeats about once per second.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public final class RtpLogger implements Runnable {
    public static final TaggedLogger LOG = new TaggedLogger(RtpLogger.class);
    public final Context context;
    public final LogType type;
    public final RecycledList<Sample> samples;
    public final HandlerThread thread;
    public final Handler handler;
    /**
     * The entry last handed back by the buffer. When it is null, addSample allocates a new Sample.
     */
    public Sample spareSample;

    public static final class Sample {
        public boolean transmitted;
        public int code;
        public int firstValue;
        public int secondValue;
        public long timestamp;
    }

    public enum LogType {
        /**
         * For Audio, the file names are packets.log and packets_backup.log.
         */
        Audio("packets"),
        Video("video_packets");

        public final String fileBaseName;

        LogType(String fileBaseName) {
            this.fileBaseName = fileBaseName;
        }

        public final String backupFileName() {
            return CommonUtils.appendTwo(new StringBuilder(), this.fileBaseName, "_backup.log");
        }

        public final String fileName() {
            return CommonUtils.appendTwo(new StringBuilder(), this.fileBaseName, ".log");
        }
    }

    public RtpLogger(Context context, LogType logType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(logType, "type");
        this.context = context;
        this.type = logType;
        this.samples = new RecycledList<>((int) 300L);
        HandlerThread handlerThread = new HandlerThread("RTPLogger" + logType);
        handlerThread.start();
        this.thread = handlerThread;
        Handler handler = new Handler(this.thread.getLooper());
        // The first write pass happens one second after construction, on the new thread.
        handler.postDelayed(this, 1000L);
        this.handler = handler;
    }

    /**
     * The method lock guards spareSample; the list's own lock guards the buffer shared with run.
     */
    public final synchronized void addSample(boolean transmitted, int code, int firstValue, int secondValue) {
        Sample sample = this.spareSample;
        if (sample == null) {
            sample = new Sample();
        }
        sample.transmitted = transmitted;
        sample.code = code;
        sample.firstValue = firstValue;
        sample.secondValue = secondValue;
        sample.timestamp = System.currentTimeMillis();
        RecycledList<Sample> recycledList = this.samples;
        synchronized (recycledList) {
            // the buffer hands back the entry it displaced, which is reused for the next sample
            this.spareSample = (Sample) recycledList.buffer.push(sample);
        }
    }

    @Override
    public void run() {
        OutputStreamWriter writer = null;
        try {
            File fileStreamPath = this.context.getFileStreamPath(this.type.fileName());
            // Once the file grows past 1,000,000 bytes, it is renamed to the backup name and
            // writing continues in a fresh file.
            if (fileStreamPath.length() > 1000000L) {
                fileStreamPath.renameTo(this.context.getFileStreamPath(this.type.backupFileName()));
            }
            // 32768 is Context.MODE_APPEND, so each pass adds to the end of the file.
            writer = new OutputStreamWriter(this.context.openFileOutput(this.type.fileName(), 32768), "UTF-8");
            RecycledList<Sample> recycledList = this.samples;
            boolean wrapped;
            synchronized (recycledList) {
                // A full buffer only triggers a warning; the samples are written either way.
                wrapped = recycledList.buffer.full;
            }
            if (wrapped) {
                LOG.warn("RTP log has wrapped");
            }
            synchronized (recycledList) {
            // The whole iteration holds the list lock, so addSample blocks while a pass writes.
            Iterator<Sample> it = this.samples.iterator();
            while (it.hasNext()) {
                Sample next = it.next();
                writer.write(next.transmitted ? "tx," : "rx,");
                writer.write(String.valueOf(next.timestamp));
                writer.write(",");
                // The code is written in hex. For example, a transmitted sample with code 255,
                // timestamp 1000 and values 3 and 4 becomes "tx,1000,ff,3,4".
                writer.write(Integer.toHexString(next.code));
                writer.write(",");
                writer.write(String.valueOf(next.firstValue));
                writer.write(",");
                writer.write(String.valueOf(next.secondValue));
                writer.write("\n");
            }
            }
        } catch (IOException e) {
            LOG.errorWithStack("Couldn't open log file", e);
        } finally {
            Closer.closeQuietly(writer);
            // This runs in finally, so the writer is closed and the next pass is scheduled even
            // when opening or writing fails.
            this.handler.postDelayed(this, 1000L);
        }
    }
}
