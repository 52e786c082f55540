/*
 * Listens for the app's local cell-call-state broadcast and passes its in-call flag to an audio
 * listener.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;

public final class LocalCellCallStateReceiver extends LocalReceiver {
    public static final TaggedLogger LOG = new TaggedLogger(LocalCellCallStateReceiver.class);
    public final AudioListener cellTracker;

    public LocalCellCallStateReceiver(AudioListener cellTracker) {
        super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CELL_CALL_STATE");
        Intrinsics.checkNotNullParameter(cellTracker, "cellTracker");
        this.cellTracker = cellTracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The action is the string passed to the superclass; intents with any other action are
        // ignored.
        if (Intrinsics.areEqual(action, intent.getAction())) {
            // A missing IN_CALL extra reads as false, the same as being out of a call.
            this.cellTracker.onInCallChanged(intent.getBooleanExtra("IN_CALL", false));
        }
    }
}
