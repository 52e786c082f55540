/*
 * Bound reference to OverlayController.transferCall. Invoking it logs the button click, collapses
 * the overlay with a RowTransferTask for the same controller, and returns Unit.
 */
package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import java.util.Objects;

public final class TransferCallFunction extends FunctionReference implements Function0 {
    public TransferCallFunction(OverlayController overlayController) {
        super(0, overlayController, OverlayController.class, "transferCall", "transferCall()V", 0);
    }

    @Override
    public Object invoke() {
        // receiver is the controller passed to the constructor.
        OverlayController overlayController = (OverlayController) this.receiver;
        Objects.requireNonNull(overlayController);
        OverlayLog.LOG.info("Clicked 'Transfer Call' button");
        overlayController.collapse(new RowTransferTask(overlayController));
        return Unit.INSTANCE;
    }
}
