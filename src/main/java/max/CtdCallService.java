package max;

import android.content.Context;
import android.content.Intent;

/**
 * The bound service's click-to-dial call. One call at a time: findExistingCall returns a call
 * that is still going, else starts a new one; stop ends or cancels the call.
 */
public final class CtdCallService {
    public static final TaggedLogger LOG = new TaggedLogger(CtdCallService.class);

    public final CtdCallbacks callbacks;
    /** The call started last, or null. */
    public ExistingCall call;
    /** The work threads' shared data for that call, or null. */
    public CallProfileData record;
    /** Keeps the call's status up to date; registered when the first call starts. */
    public LocalReceiver statusReceiver;

    public CtdCallService(CtdCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Returns the current call if it is still active. Otherwise starts a call from sourceNumber
     * to targetNumber and returns it; it becomes active once its first status arrives.
     */
    public synchronized ExistingCall findExistingCall(String sourceNumber, String targetNumber) {
        ExistingCall current = call;
        if (current != null) {
            synchronized (current) {
                if (current.isActive() || current.status == 0) {
                    LOG.info("CTD call already in progress");
                    return current;
                }
            }
        }

        if (statusReceiver == null) {
            statusReceiver = new LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED") {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateStatus(intent.getIntExtra("ctdstatus", 0));
                }
            };
            statusReceiver.register();
        }

        LOG.info("Starting CTD call");
        ExistingCall started = new ExistingCall(sourceNumber, targetNumber);
        call = started;
        record = callbacks.createCallRecord(sourceNumber, targetNumber);
        return started;
    }

    public synchronized void updateStatus(int status) {
        ExistingCall current = call;
        if (current != null) {
            synchronized (current) {
                current.status = status;
            }
        }
    }

    /** Ends the call on the server once it has a call ID, else cancels the queued request. */
    public synchronized void stop() {
        CallProfileData current = record;
        if (current == null) {
            return;
        }
        boolean placed;
        synchronized (current) {
            placed = current.e != null;
        }
        if (placed) {
            callbacks.onCtdEnded();
        } else {
            callbacks.onCtdCancelled();
        }
        record = null;
        call = null;
    }
}
