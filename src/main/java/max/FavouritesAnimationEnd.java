package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

/**
 * End of animateFromFavoritesBar: the faded favourites views are hidden as at start-up, the main
 * bar's rows come back, and a parked uplift state is applied.
 */
public final class FavouritesAnimationEnd extends AnimatorListenerAdapter {
    public final OverlayController controller;

    public FavouritesAnimationEnd(OverlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        showMainBar(controller);
        controller.animatingToFavourites = false;
        controller.activeAnimationCount.decrementAndGet();
        UpliftState pending = controller.pendingUpliftState;
        if (pending != null) {
            controller.pendingUpliftState = null;
            OverlayController.updateUpliftState(controller, pending);
        }
    }

    /** Hides the favourites view (with the visibilities it has at start-up) and shows the main rows. */
    public static void showMainBar(OverlayController controller) {
        OverlayController.getFavoritesList(controller).setVisibility(View.GONE);
        OverlayController.getPlaceholder(controller).setVisibility(View.GONE);
        controller.overlayFavouritesDividerBelow.setVisibility(View.GONE);
        controller.buttonShowAll.setVisibility(View.GONE);
        controller.getViewAllContactsRow().rowLayout.setVisibility(View.GONE);
        controller.overlaySlideToAddLayout.setVisibility(View.INVISIBLE);
        controller.overlaySlideToAddHelpText.setVisibility(View.INVISIBLE);
        controller.favouritesOpen = false;
        for (LinearLayout row : controller.getLinearLayouts()) {
            row.setVisibility(View.VISIBLE);
            row.setAlpha(1.0f);
        }
    }
}
