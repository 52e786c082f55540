/*
 * Handles three kinds of click for one OverlayController, logging each as a user action.
 * Close-button and outside clicks both collapse the overlay if expanded; Show All starts the
 * animation from the favourites bar.
 */
package max;

import android.view.View;

import java.util.Objects;

public final class OverlayClickListener implements View.OnClickListener {
    // 0: Show All button, 1: close button, 2: outside the overlay
    public final int kind;
    public final Object target;

    public OverlayClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    // Any other kind throws a NullPointerException.
                    throw null;
                }
                OverlayLog.LOG.logUser("Clicked outside the overlay");
                ((OverlayController) this.target).collapseIfExpanded();
            } else {
                OverlayLog.LOG.logUser("Clicked the close button in the overlay");
                ((OverlayController) this.target).collapseIfExpanded();
            }
        } else {
            OverlayController overlayController = (OverlayController) this.target;
            // A null target fails here, before logging.
            Objects.requireNonNull(overlayController);
            OverlayLog.LOG.logUser("Clicked Show All button");
            // Ignored while either animation is running, so repeated taps cannot start overlapping
            // animations.
            if (!overlayController.animatingToFavourites && !overlayController.animatingCollapse) {
                overlayController.animateFromFavoritesBar();
            }
        }
    }
}
