/*
 * A no-argument function bound to an OverlayController. It logs the user's Switch Device click,
 * then collapses the overlay, handing collapse a SwitchDeviceRunner for the same controller, and
 * returns Unit.
 */
package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import java.util.Objects;

public final class SwitchDeviceAction extends FunctionReferenceImpl implements Function0 {
    public SwitchDeviceAction(OverlayController overlayController) {
        super(0, overlayController, OverlayController.class, "switchDevice", "switchDevice()V", 0);
    }

    @Override
    public Object invoke() {
        OverlayController overlayController = (OverlayController) this.receiver;
        Objects.requireNonNull(overlayController);
        OverlayLog.LOG.logUser("Clicked 'Switch Device' button");
        overlayController.collapse(new SwitchDeviceRunner(overlayController));
        return Unit.INSTANCE;
    }
}
