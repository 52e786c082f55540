package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link CallStateReceiver} is a {@link LocalReceiver} which operates on call state events and
 * notifies an underlying {@link CallObserver} when a call status event has been received.
 */
public final class CallStateReceiver extends LocalReceiver {
    public final static TaggedLogger log = new TaggedLogger(CallStateReceiver.class);
    public final CallObserver tracker;

    /**
     * Create a new {@link CallStateReceiver} which notifies {@code voipTracker} when VoIP status
     * events are received.
     *
     * @param voipTracker the tracker to notify upon event reception.
     */
    public CallStateReceiver(final CallObserver voipTracker) {
        // Only intents carrying this action are handled, and onReceive checks the action again.
        super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE");

        Intrinsics.checkNotNullParameter(voipTracker, "voipTracker");
        this.tracker = voipTracker;
    }

    /**
     * Extract information from a VoIP status event and notify observers accordingly.
     */
    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");

        // Intents with other actions are ignored, and the tracker is not notified.
        if (Intrinsics.areEqual(action, intent.getAction())) {
            // Missing extras default to state 6, duration 0 and call id 0, so the tracker always
            // receives three ints.
            int status = intent.getIntExtra("CALL_STATE", 6);
            int duration = intent.getIntExtra("CALL_DURATION", 0);
            int callId = intent.getIntExtra("CALL_ID", 0);

            tracker.onCallStateChanged(status, duration, callId);
        }
    }
}
