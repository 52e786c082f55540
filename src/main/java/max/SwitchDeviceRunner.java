package max;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Runs once the overlay has collapsed after a 'Switch Device' click. With the row enabled, the
 * account's current call is pulled onto this device through CallPullActivity; with it disabled,
 * the row shows its state's toast.
 */
public final class SwitchDeviceRunner extends Lambda<Unit> implements Function0<Unit> {
    public final OverlayController owner;

    public SwitchDeviceRunner(OverlayController overlayController) {
        super(0);
        this.owner = overlayController;
    }

    @Override
    public Unit invoke() {
        OverlayController.OverlayRow overlayRow = this.owner.switchDeviceRow;
        if (overlayRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowSwitchDevice");
            throw null;
        }
        if (overlayRow.state != null && overlayRow.state.enabled) {
            List<CallStatus> calls = this.owner.getOverlayViewModel().chatsLive.getValue();
            if (calls == null || calls.isEmpty()) {
                OverlayLog.LOG.info("No call to switch device for");
                return Unit.INSTANCE;
            }
            Intent intent = new Intent().setClassName(this.owner.context, "com.cysadex.calljump.frontend.CallPullActivity");
            intent.putExtra("CallStatus", calls.get(0));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.context.startActivity(intent);
        } else {
            overlayRow.performAction();
        }
        return Unit.INSTANCE;
    }
}
