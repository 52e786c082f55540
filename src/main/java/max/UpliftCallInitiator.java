/*
 * Connects a meeting lookup to a call uplift while letting cancel win whichever order the two
 * arrive in. onError receives the meeting ID, looks the meeting up, and stores it under lock
 * unless cancelled is already set. The uplift itself runs outside the lock. cancel sets the flag
 * and cancels any meeting already stored, so a late ID is ignored and an early one is torn down.
 * onComplete forwards results to upliftCallback unchanged.
 */
package max;

/**
 * Waits for a meeting ID and, unless cancelled, uplifts the call with the IM address to that meeting.
 */
public final class UpliftCallInitiator implements MeetingController.ScheduledTask, CallbackListener {

    public final Object lock;
    public final String imAddress;
    public final CallbackListener upliftCallback;
    public final CallSession callSession;
    public final MeetingManager meetingProcessor;
    /**
     * Read and written only while holding lock, together with call.
     */
    public boolean cancelled;
    /**
     * Set by onError only when not cancelled; cancel reads it to find the meeting to stop.
     */
    public MeetingSession call;
    public static final TaggedLogger LOG = new TaggedLogger(UpliftCallInitiator.class);

    public UpliftCallInitiator(String imAddress, CallbackListener upliftInitiatorCallback,
                        CallSession callSession, MeetingManager meetingProcessor) {
        super();

        this.lock = new Object();
        this.imAddress = imAddress;
        upliftCallback = upliftInitiatorCallback;
        this.callSession = callSession;
        this.meetingProcessor = meetingProcessor;
    }

    @Override
    public void cancel() {
        CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Cancel call uplift attempt to "), imAddress, LOG);
        MeetingSession callToEnd = null;
        synchronized (lock) {
            cancelled = true;
            if (call != null) {
                callToEnd = call;
            }
        }
        // Called after releasing lock so the meeting's cancel cannot contend with onError for this
        // object's lock.
        if (callToEnd != null)
            callToEnd.cancel();
    }

    @Override
    public void onError(String id) {
        // Looked up before taking the lock; the result is used only if the task is not cancelled
        // by then.
        MeetingSession tempCall = meetingProcessor.getMeeting(id);
        synchronized (lock) {
            TaggedLogger taggedLogger = LOG;
            StringBuilder b = new StringBuilder()
                    .append("Got meeting ID to uplift call with ")
                    .append(imAddress)
                    .append(" to ")
                    .append(id)
                    .append(' ');
            boolean z;
            synchronized (lock) {
                z = cancelled;
            }
            b.append("is cancelled? ").append(z);
            taggedLogger.info(b.toString());
            synchronized (lock) {
                z = cancelled;
            }
            if (!z)
                call = tempCall;
            else {
                // Nulling tempCall here makes the uplift block below a no-op for a cancelled task.
                tempCall = null;
                call = null;
            }
        }
        if (tempCall != null) {
            String uri = imAddress;
            CallbackListener callback = upliftCallback;
            CallSession session = callSession;
            CommonUtils.logConcatTwo("Uplifting call with address ", uri, MeetingSession.LOG);
            tempCall.upliftCallback = callback;
            if (session != null) {
                tempCall.callSession = session;
                session.setSuppressed(true);
            }
            // The meeting is wired to the callback and the optional call session, and published as
            // the current attempt, before startUplift begins.
            UpliftSession.currentAttempt = tempCall;
            tempCall.startUplift(uri);
        }
    }

    @Override
    public void onComplete(MeetingErrorType type) {
        upliftCallback.onComplete(type);
    }
}
