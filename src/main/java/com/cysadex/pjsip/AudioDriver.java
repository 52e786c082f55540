/*
 * Connects native audio code to the Android audio stack: one thread reads microphone frames from
 * an AudioRecord and passes them to native sendRecData, another pulls frames from native
 * getPlayData and writes them to an AudioTrack. The constructor sizes both buffers to one frame,
 * derives the frame length in milliseconds, creates the recorder and player and starts a thread
 * only for each device it created. The start and stop methods just flip a flag and notify under
 * the matching lock; the threads react by starting, stopping or parking their device. destroy
 * clears mRunning, wakes and joins each thread, and only then releases its device. setContext
 * supplies the shared Context used when a CPU-bound condition is broadcast.
 */
package com.cysadex.pjsip;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.SystemClock;

import max.AudioProcessing;
import max.AudioProcessingSettings;
import max.BroadcastSender;
import max.CommonUtils;
import max.TaggedLogger;

public class AudioDriver
{
    private static final TaggedLogger log;
    /**
     * Each holds one frame of samples and is reused for every frame; each array is touched only by
     * its own thread once that thread runs.
     */
    private final short[] mPlayBuffer;
    private final short[] mRecordBuffer;
    /**
     * Frame duration in whole milliseconds, truncated by integer division in the constructor; both
     * threads pace themselves by it.
     */
    private final int mFrameInMs;
    private final int mSampleRate;
    /**
     * Native-side value passed back unchanged on every getPlayData and sendRecData call.
     */
    private final long context;
    /**
     * Cleared only by destroy; both loops test it after every wait so they exit promptly.
     */
    private boolean mRunning;
    /**
     * mPlaying and mRecording are written only by the start and stop methods under the matching
     * lock, and the threads read them under that lock to decide whether to run or park.
     */
    private boolean mPlaying;
    private boolean mRecording;
    private Thread mRecordThread;
    private AudioTrack mAudioTrack;
    private AudioRecord mAudioRecord;
    private Thread mPlayThread;
    /**
     * mRecLock guards mRecording and the record thread's waits, mPlayLock does the same for
     * playback; because the pacing delay is a wait on these locks, any start, stop or destroy
     * notify cuts a frame wait short.
     */
    private final Object mRecLock;
    private final Object mPlayLock;
    /**
     * Static, so one Context serves every instance; it is read only when reporting a CPU-bound
     * condition.
     */
    private static Context sContext;
    private final Runnable mRecordRunnable;
    private final Runnable mPlayRunnable;
    
    static {
        log = new TaggedLogger(AudioDriver.class);
    }
    
    public AudioDriver(final long context, final int samplesPerFrame, final int mSampleRate) {
        // Must be true before either thread starts, since each loop exits as soon as it reads
        // false.
        this.mRunning = true;
        this.mRecLock = new Object();
        this.mPlayLock = new Object();
        this.mRecordRunnable = new Runnable() {
            // Result of the previous sendRecData call; two true results in a row trigger a
            // CPU-bound report.
            public boolean lastSent;
            
            @Override
            public void run() {
                AudioDriver.log.info("record thread started");
                // -19 is THREAD_PRIORITY_URGENT_AUDIO
                android.os.Process.setThreadPriority(-19);
                // waitMs is the pause before the next read, frameCount counts frames since pacing
                // last restarted (-1 meaning none yet), and startTime is when frame 0 was read.
                long waitMs = AudioDriver.this.mFrameInMs;
                int frameCount = -1;
                long startTime = 0L;
                try {
                    while (AudioDriver.this.mRunning) {
                        synchronized (AudioDriver.this.mRecLock) {
                            // Whenever recording is off, the recorder is stopped before parking,
                            // so the device is idle while the thread waits.
                            if (!AudioDriver.this.mRecording && AudioDriver.this.mAudioRecord != null) {
                                AudioDriver.this.mAudioRecord.stop();
                            }
                            // Parks until recording is requested and a recorder exists: with the
                            // flag already set it retries every 500 ms (the recorder is missing),
                            // otherwise it waits without limit for a notify.
                            while (AudioDriver.this.mRunning && (!AudioDriver.this.mRecording || AudioDriver.this.mAudioRecord == null)) {
                                if (AudioDriver.this.mRecording) {
                                    AudioDriver.this.mRecLock.wait(500L);
                                }
                                else {
                                    final TaggedLogger logger = AudioDriver.log;
                                    AudioDriver.this.mRecLock.wait();
                                }
                                // Each wake-up retries createRecord; on success pacing restarts,
                                // so the first frame afterwards starts a fresh timeline instead of
                                // catching up on the pause.
                                if (!AudioDriver.this.createRecord()) {
                                    continue;
                                }
                                waitMs = AudioDriver.this.mFrameInMs;
                                frameCount = -1;
                            }
                            // destroy may have cleared mRunning during the wait; leaving here lets
                            // destroy's join return before the recorder is released.
                            if (!AudioDriver.this.mRunning) {
                                break;
                            }
                            // 3 is RECORDSTATE_RECORDING
                            if (AudioDriver.this.mAudioRecord.getRecordingState() != 3) {
                                AudioDriver.this.mAudioRecord.startRecording();
                            }
                            // A waitMs at or below 0 means the thread is behind schedule, so it
                            // reads at once without waiting.
                            if (waitMs > 0L) {
                                AudioDriver.this.mRecLock.wait(waitMs);
                            }
                            if (!AudioDriver.this.mRunning) {
                                break;
                            }
                        }
                        // The blocking read runs outside the lock, so start and stop calls are not
                        // held up for the length of a frame.
                        AudioDriver.this.mAudioRecord.read(AudioDriver.this.mRecordBuffer, 0, AudioDriver.this.mRecordBuffer.length);
                        // A frame read after recording stopped or after destroy is dropped rather
                        // than sent.
                        if (AudioDriver.this.mRunning && AudioDriver.this.mAudioRecord.getRecordingState() == 3) {
                            final boolean sendRecData = AudioDriver.this.sendRecData(AudioDriver.this.context, AudioDriver.this.mRecordBuffer);
                            if (sendRecData && this.lastSent) {
                                AudioDriver.this.reportCpuBound("rec");
                            }
                            this.lastSent = sendRecData;
                            frameCount++;
                            final long elapsedRealtime = SystemClock.elapsedRealtime();
                            // The first frame after a reset only anchors startTime. Afterwards,
                            // with 20 ms frames, frameCount 3 and 55 ms elapsed, the wait is 20 *
                            // 3 - 55 + 20 = 25 ms.
                            if (frameCount <= 0) {
                                startTime = elapsedRealtime;
                                continue;
                            }
                            // Time left until the next frame is due, measured from the first frame
                            waitMs = AudioDriver.this.mFrameInMs * frameCount - (elapsedRealtime - startTime) + AudioDriver.this.mFrameInMs;
                        }
                    }
                }
                catch (InterruptedException ex) {
                    // An interrupt ends the thread for good; nothing in this class restarts it.
                    AudioDriver.log.warn("interrupted");
                }
                AudioDriver.log.info("rec thread exit");
            }
        };
        this.mPlayRunnable = new Runnable() {
            @Override
            public void run() {
                AudioDriver.log.info("Play thread running");
                // -19 is THREAD_PRIORITY_URGENT_AUDIO
                android.os.Process.setThreadPriority(-19);
                long waitMs = AudioDriver.this.mFrameInMs;
                int frameCount = -1;
                long startTime = 0L;
                try {
                    while (AudioDriver.this.mRunning) {
                        synchronized (AudioDriver.this.mPlayLock) {
                            // Whenever playback is off, the player is stopped before the thread
                            // parks.
                            if (!AudioDriver.this.mPlaying && AudioDriver.this.mAudioTrack != null) {
                                AudioDriver.this.mAudioTrack.stop();
                            }
                            // Parks until playback is requested and a player exists: without a
                            // player it retries every 500 ms, otherwise it waits for a notify;
                            // each wake-up calls createPlay, which keeps an existing player.
                            while (AudioDriver.this.mRunning && (!AudioDriver.this.mPlaying || AudioDriver.this.mAudioTrack == null)) {
                                if (AudioDriver.this.mAudioTrack == null) {
                                    AudioDriver.this.mPlayLock.wait(500L);
                                }
                                else {
                                    final TaggedLogger logger = AudioDriver.log;
                                    AudioDriver.this.mPlayLock.wait();
                                }
                                AudioDriver.this.createPlay();
                            }
                            // Ends the thread when destroy cleared mRunning while it was parked,
                            // so destroy's join can return before the player is released.
                            if (!AudioDriver.this.mRunning) {
                                return;
                            }
                            // The pacing wait comes before play() and the native pull, so a stop
                            // notify during this wait still lets one more frame be fetched and
                            // written before the thread parks.
                            if (waitMs > 0L) {
                                AudioDriver.this.mPlayLock.wait(waitMs);
                            }
                            // 3 is PLAYSTATE_PLAYING
                            if (AudioDriver.this.mAudioTrack.getPlayState() != 3) {
                                AudioDriver.this.mAudioTrack.play();
                            }
                        }
                        // Native code fills mPlayBuffer with the next frame, which is then written
                        // to the track outside the lock.
                        AudioDriver.this.getPlayData(AudioDriver.this.context, AudioDriver.this.mPlayBuffer);
                        AudioDriver.this.mAudioTrack.write(AudioDriver.this.mPlayBuffer, 0, AudioDriver.this.mPlayBuffer.length, 1);
                        frameCount++;
                        final long elapsedRealtime = SystemClock.elapsedRealtime();
                        // The first frame only anchors startTime. If writing falls behind, say
                        // frameCount 5 with 130 ms elapsed at 20 ms frames, 100 - 130 + 20 = -10,
                        // so the next pass skips the wait.
                        if (frameCount <= 0) {
                            startTime = elapsedRealtime;
                            continue;
                        }
                        // Time left until the next frame is due, measured from the first frame
                        waitMs = AudioDriver.this.mFrameInMs * frameCount - (elapsedRealtime - startTime) + AudioDriver.this.mFrameInMs;
                    }
                }
                catch (InterruptedException ex) {
                    AudioDriver.log.warn("play interrupted");
                }
            }
        };
        AudioDriver.log.infoAll("Create, frame is ", samplesPerFrame, " rate is ", mSampleRate);
        this.context = context;
        this.mRecordBuffer = new short[samplesPerFrame];
        this.mPlayBuffer = new short[samplesPerFrame];
        this.mSampleRate = mSampleRate;
        // Truncating integer division: 160 samples at 8000 Hz gives 20 ms, 441 samples at 44100 Hz
        // gives 10 ms; a sample rate of 0 throws ArithmeticException.
        this.mFrameInMs = samplesPerFrame * 1000 / this.mSampleRate;
        // A thread is started only when its device was created here; otherwise its thread field
        // stays null and the matching start call has no thread to wake.
        if (this.createRecord()) {
            (this.mRecordThread = new Thread(this.mRecordRunnable, "AudioRecord")).start();
        }
        if (this.createPlay()) {
            (this.mPlayThread = new Thread(this.mPlayRunnable, "AudioPlay")).start();
        }
    }
    
    private boolean createPlay() {
        // Returns early when a player exists, so the play loop can call this on every wake-up
        // without building a second track.
        if (this.mAudioTrack != null) {
            AudioDriver.log.info("reusing existing audio player");
            return true;
        }
        // The track buffer is twice the platform minimum for this rate and format.
        this.mAudioTrack = new AudioTrack(0, this.mSampleRate, 4, 2, AudioTrack.getMinBufferSize(this.mSampleRate, 4, 2) * 2, 1);
        if (this.mAudioTrack.getState() != 1) {
            AudioDriver.log.warn("Failed to create audio player");
            return false;
        }
        // A volume failure is only logged; the player is still reported as created.
        if (this.mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume()) != 0) {
            AudioDriver.log.warn("Failed to set max volume for audio track");
        }
        AudioDriver.log.info("created audio player OK");
        return true;
    }
    
    private boolean createRecord() {
        // Returns early when a recorder exists, so the record loop's repeated retries are cheap.
        if (this.mAudioRecord != null) {
            return true;
        }
        final int minBufferSize = AudioRecord.getMinBufferSize(this.mSampleRate, 16, 2);
        // A negative size is an error code from the platform, so nothing is created and the caller
        // sees false.
        if (minBufferSize < 0) {
            AudioDriver.log.errorAll("Error ", minBufferSize, " - audio format probably not supported");
            return false;
        }
        final TaggedLogger log = AudioDriver.log;
        final int bufferLengthMs = minBufferSize * 1000 / 2 / this.mSampleRate;
        // The recorder buffer is ten times the reported minimum.
        this.mAudioRecord = new AudioRecord(this.getAudioSource(), this.mSampleRate, 16, 2, minBufferSize * 10);
        // On failure the recorder is released and the field cleared, so the next call builds a
        // fresh one.
        if (this.mAudioRecord.getState() != 1) {
            log.warn("Failed to create audio recorder");
            this.mAudioRecord.release();
            this.mAudioRecord = null;
            return false;
        }
        log.info("created audio recorder OK");
        final AudioProcessingSettings settings = AudioProcessing.settings;
        log.infoAll("Audio processing device settings: ", settings);
        // When the device settings ask for it, echo cancellation, gain control and noise
        // suppression are attached to this recorder's audio session; each create call can return
        // null where an effect is unavailable, and that result goes to enableEffect unchanged.
        if (settings.hardwareProcessing) {
            log.info("Enable hardware audio processing");
            final AudioRecord mAudioRecord = this.mAudioRecord;
            Intrinsics.checkNotNullParameter(mAudioRecord, "audioRecord");
            final int audioSessionId = mAudioRecord.getAudioSessionId();
            AudioProcessing.log.info(CommonUtils.newStringBuilder("Availability: AEC=").append(AcousticEchoCanceler.isAvailable()).append(' ').append("AGC=")
                    .append(AutomaticGainControl.isAvailable()).append(" NS=").append(NoiseSuppressor.isAvailable())
                    .toString());
            final AcousticEchoCanceler canceler = AcousticEchoCanceler.create(audioSessionId);
            final AutomaticGainControl control = AutomaticGainControl.create(audioSessionId);
            final NoiseSuppressor suppressor = NoiseSuppressor.create(audioSessionId);
            final AudioProcessing processing = AudioProcessing.INSTANCE;
            AudioProcessing.enableEffect(canceler, "aec");
            AudioProcessing.enableEffect(control, "agc");
            AudioProcessing.enableEffect(suppressor, "ns");
        }
        // Software processing is switched on or off in the native stack each time a recorder is
        // created, but only if a PJSUA instance exists at that moment.
        final PJSUA instanceOrNull = PJSUA.getInstanceOrNull();
        if (instanceOrNull != null) {
            final boolean softwareProcessing = settings.softwareProcessing;
            log.infoAll("Enabling software audio processing: ", softwareProcessing);
            instanceOrNull.doAudioProcessing(softwareProcessing);
        }
        return true;
    }
    
    /**
     * Called from the record loop after two consecutive true results from sendRecData; it logs and
     * broadcasts an intent through the sender obtained for the static context.
     */
    private void reportCpuBound(final String s) {
        AudioDriver.log.warnAll("Audio ", s, " reports process is CPU bound");
        BroadcastSender.getInstance(AudioDriver.sContext).sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CPU_BOUND"));
    }
    
    /**
     * Shared by all instances; reportCpuBound reads whatever context was last set here.
     */
    public static void setContext(final Context sContext) {
        AudioDriver.sContext = sContext;
    }
    
    /**
     * Order matters: mRunning is cleared first, the stop call wakes a parked or pacing thread,
     * join waits for it to exit, and only then is the device released, so no thread reads or
     * writes a released device.
     */
    public void destroy() {
        AudioDriver.log.info("destroy");
        this.mRunning = false;
        if (this.mAudioRecord != null) {
            this.stopRecording();
            try {
                this.mRecordThread.join();
            }
            catch (InterruptedException ex) {}
            this.mAudioRecord.release();
        }
        if (this.mAudioTrack != null) {
            this.stopPlaying();
            try {
                final Thread mPlayThread = this.mPlayThread;
                if (mPlayThread != null) {
                    mPlayThread.join();
                }
            }
            catch (InterruptedException ex2) {}
            this.mAudioTrack.release();
        }
    }
    
    /**
     * The notify wakes the play thread from either its parked wait or its pacing wait; playback
     * itself starts in that thread, not here.
     */
    public void startPlaying() {
        synchronized (this.mPlayLock) {
            AudioDriver.log.info("startPlaying");
            this.mPlaying = true;
            this.mPlayLock.notify();
        }
    }
    
    public void startRecording() {
        synchronized (this.mRecLock) {
            AudioDriver.log.info("startRecording ");
            this.mRecording = true;
            this.mRecLock.notify();
        }
    }
    
    public void stopPlaying() {
        synchronized (this.mPlayLock) {
            AudioDriver.log.info("stopPlaying");
            this.mPlaying = false;
            this.mPlayLock.notify();
        }
    }
    
    /**
     * This only clears the flag and wakes the thread; the recorder is stopped by the record thread
     * on its next pass.
     */
    public void stopRecording() {
        synchronized (this.mRecLock) {
            AudioDriver.log.info("stopRecording");
            this.mRecording = false;
            this.mRecLock.notify();
        }
    }
    
    /**
     * Implemented in native code; fills the buffer with the next frame for the player.
     */
    private native boolean getPlayData(final long context, final short[] buffer);
    
    /**
     * Implemented in native code; the record loop treats two consecutive true results as a
     * CPU-bound condition.
     */
    private native boolean sendRecData(final long context, final short[] buffer);
    
    // 7 is MediaRecorder.AudioSource.VOICE_COMMUNICATION
    private int getAudioSource() {
        return 7;
    }
}
