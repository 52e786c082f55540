/*
 * Converts a byte stream into audio samples and writes them to an output, then reports success or
 * failure. The constructor wraps the input in a buffered WavInputStream and opens an
 * AudioFileWriter sized from its dataLength. execute reads 4096-byte chunks, maps each byte to a
 * sample through SampleTable, writes it and calls shouldContinue, which passes the writer's
 * position and total to progressListener. Both streams are closed before notifyFinished or
 * notifyFailed runs.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DownloadTask extends BackgroundDownload {
    public final WavInputStream bufferedInput;
    public AudioFileWriter fileWriter;
    public static final TaggedLogger logger = new TaggedLogger(DownloadTask.class);

    public DownloadTask(InputStream inputStream, DownloadOutput output) throws IOException {
        super();
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(output, "output");
        BufferedInputStream inputStream2 = new BufferedInputStream(inputStream);
        bufferedInput = new WavInputStream(inputStream2);
        try {
            fileWriter = new AudioFileWriter(output, (int)bufferedInput.dataLength);
        } catch (IOException e) {
            logger.errorWithStack("Error while writing to output file", e);
            Closer.closeQuietly(bufferedInput);
            throw e;
        }
    }

    @Override
    public void execute() throws IOException {
        boolean finished = false;
        try {
            try {
                byte[] buffer = new byte[4096];
                int[] samples = new int[4096];
                boolean lastProgressResult = false;
                int totalRead = 0;

                while (true) {
                    int read = bufferedInput.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    totalRead += read;

                    // Convert each byte into a sample through the lookup table
                    for (int i = 0; i < read; ++i) {
                        // Masking with 255 turns the signed byte into an index from 0 to 255; for
                        // example byte -128 becomes index 128.
                        samples[i] = SampleTable.VALUES[buffer[i] & 255];
                    }

                    AudioFileWriter writer = fileWriter;
                    Intrinsics.checkNotNull(writer);
                    writer.write(samples, 0, read);
                    // The loop never stops on this value; only the result for the last chunk is
                    // still held when the stream ends.
                    lastProgressResult = shouldContinue();
                    Thread.yield();
                }

                // Success needs the last progress callback to have returned false, no listener, or
                // an empty stream where no callback ran. An exception from read or write skips
                // this, so notifyFailed runs and the exception still propagates after the finally
                // blocks.
                if (!lastProgressResult) {
                    logger.info("Download finished, total bytes read: " + totalRead);
                    finished = true;
                }
            } finally {
                Closer.closeQuietly(fileWriter);
            }
        } finally {
            Closer.closeQuietly(bufferedInput);
            if (finished) {
                notifyFinished();
            } else {
                logger.warn("Notifying download failed");
                notifyFailed();
            }
        }
    }

    public final boolean shouldContinue() {
        AudioFileWriter writer = fileWriter;
        Intrinsics.checkNotNull(writer);
        long start = writer.position;
        writer = fileWriter;
        Intrinsics.checkNotNull(writer);
        long end = writer.total;
        // Without a listener this is false.
        return progressListener != null ? progressListener.onProgress(start, end) : false;
    }
}
