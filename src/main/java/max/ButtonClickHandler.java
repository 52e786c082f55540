/*
 * Click listener shared by two ByodPrepareFailedDialog buttons, with the action chosen by kind.
 * Kind 0 hides the dialog and restarts call preparation for the dialog's target number. Kind 1
 * holds off call interception for one second, places the call through the native cell caller and
 * then hides the dialog.
 */
package max;

import android.content.Context;
import android.view.View;

import java.util.Objects;

public final class ButtonClickHandler implements View.OnClickListener {
    public final Object dialog;
    public final Object context;
    public final int kind;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i != 0) {
            if (i != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            ByodPrepareFailedDialog.LOG.logUser("Clicked 'Use SIM Number'");
            CallInterceptGate gate = (CallInterceptGate) ((ByodPrepareFailedDialog) this.dialog).callPolicy$delegate.getValue();
            Objects.requireNonNull(gate.clock);
            // The hold-off is set before makeCall so that the call placed next falls inside it;
            // for example, a clock reading of 10000 ms allows interception again from 11000 ms.
            gate.interceptAllowedAfter = System.currentTimeMillis() + 1000L;
            CallInterceptGate.LOG.info("Don't intercept calls until " + gate.interceptAllowedAfter + " ms");
            ((NativeCellCaller) ((ByodPrepareFailedDialog) this.dialog).callSender$delegate.getValue()).makeCall((Context) this.context, ((ByodPrepareFailedDialog) this.dialog).targetNumber, null, null);
            ((ByodPrepareFailedDialog) this.dialog).hide();
            return;
        }
        ByodPrepareFailedDialog.LOG.logUser("Clicked 'Check Again'");
        ((ByodPrepareFailedDialog) this.dialog).hide();
        new ByodCallPreparer((Context) this.context).prepareForCall(((ByodPrepareFailedDialog) this.dialog).targetNumber);
    }

    public ButtonClickHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.dialog = obj;
        this.context = obj2;
    }
}
