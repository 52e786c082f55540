/*
 * Runs the transfer row's action for an overlay. When the row's state is enabled, it builds a
 * request with success and failure handlers and the overlay view model's current address, then
 * passes it to the app's work manager through kick. Otherwise it calls the row's own
 * performAction. It returns Unit.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import com.cysadex.global.App;

import java.util.Objects;

public final class RowTransferTask extends Lambda implements Function0 {
    public final OverlayController owner;

    public RowTransferTask(OverlayController overlayController) {
        super(0);
        this.owner = overlayController;
    }

    @Override // max.Function0
    public Object invoke() {
        OverlayController.OverlayRow overlayRow = this.owner.transferRow;
        WorkRequestManager workRequestManager = null;
        // transferRow must be set before this runs; otherwise an uninitialized-property exception
        // naming rowTransfer is thrown.
        if (overlayRow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rowTransfer");
            throw null;
        }
        if (overlayRow.state.enabled) {
            RequestCallbacks callbacks = new RequestCallbacks(new RowTransferSuccessHandler(this), new RowTransferFailureHandler(this));
            RhinoRequestData rhinoRequestData = new RhinoRequestData(callbacks, null, this.owner.getOverlayViewModel().currentAddress);
            Objects.requireNonNull(this.owner);
            App.Companion companion = App.Companion;
            AppContext appContext = App.contactProvider;
            if (appContext != null) {
                MailboxManager mailboxManager = appContext.getQueueHolder();
                if (mailboxManager != null) {
                    workRequestManager = mailboxManager.getWorkManager();
                }
            }
            // If the app context, its queue holder or the work manager is missing, the request is
            // dropped without any error.
            if (workRequestManager != null) {
                Intrinsics.checkNotNullParameter(rhinoRequestData, "data");
                workRequestManager.kick(2147483648L, rhinoRequestData);
            }
        } else {
            overlayRow.performAction();
        }
        return Unit.INSTANCE;
    }
}
