/*
 * Click listener for the incoming-call overlay: it writes a user log line, then dismisses the
 * overlay it was given.
 */
package max;

import android.view.View;

public final class IncomingCallDismissListener implements View.OnClickListener {

    public final IncomingCallOverlay overlay;

    public IncomingCallDismissListener(IncomingCallOverlay incomingCallOverlay) {
        this.overlay = incomingCallOverlay;
    }

    @Override
    public final void onClick(View view) {
        // Logged before dismiss, so the entry is written even if dismissing throws.
        IncomingCallOverlay.LOG.logUser("Clicked to dismiss the incoming call overlay");
        this.overlay.dismiss();
    }
}
