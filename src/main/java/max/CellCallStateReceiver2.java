package max;

import android.content.Context;
import android.content.Intent;

public final class CellCallStateReceiver2 extends ManagedReceiver {
    public static final TaggedLogger LOG = new TaggedLogger(CellCallStateReceiver2.class);
    public final AudioListener cellTracker;

    public CellCallStateReceiver2(AudioListener cellTracker) {
        tx2.e(cellTracker, "cellTracker");
        // Listens for this action; onReceive checks it again before reading the extra.
        super("com.example.cp.carrier.pjsip.CELL_CALL_STATE");
        this.cellTracker = cellTracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tx2.e(context, "context");
        tx2.e(intent, "intent");
        if (tx2.a(action, intent.getAction())) {
            // A missing IN_CALL extra reads as false and is reported as not in a call.
            this.cellTracker.onInCallChanged(intent.getBooleanExtra("IN_CALL", false));
        }
    }
}
