package max;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Shows the call overlay while the device is in a phone call (off hook) and the account has a
 * connected call, and hides it otherwise. Follows the overlay state from its creation, on the main
 * thread, until destroy.
 */
public final class OverlayToggler implements Observer<OverlayState> {
    public static final TaggedLogger LOG = new TaggedLogger(OverlayToggler.class);
    public final OverlayController overlay;
    public final LiveData<OverlayState> state;
    public boolean showing;

    public OverlayToggler(OverlayController overlay, LiveData<OverlayState> state) {
        this.overlay = overlay;
        this.state = state;
        state.observeForever(this);
    }

    @Override
    public void onChanged(OverlayState overlayState) {
        boolean show = overlayState != null && overlayState.phoneState == PhoneState.OFF_HOOK && overlayState.callCount > 0;
        if (show == showing) {
            return;
        }
        showing = show;
        LOG.info((show ? "Show" : "Hide") + " overlay for " + overlayState);
        if (show) {
            overlay.showOverlay();
        } else {
            overlay.hideOverlay();
        }
    }

    public void destroy() {
        state.removeObserver(this);
        if (showing) {
            showing = false;
            overlay.hideOverlay();
        }
    }
}
