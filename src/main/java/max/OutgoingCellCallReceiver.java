package max;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Koin bean (OutgoingCellCallReceiver_Factory) handed to NativeCallInterceptor, which registers it
 * while native calls are intercepted. Each outgoing cell call (the dialled number is the
 * broadcast's result data) goes to an InterceptOutgoingCallTask, which finishes the broadcast.
 */
public final class OutgoingCellCallReceiver extends ReceiverHandle {
    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            new InterceptOutgoingCallTask(context, intent, getResultData(), goAsync()).execute(new Void[0]);
        }
    }
}
