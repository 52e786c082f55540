package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Click on the overlay's favourites row: the main bar's rows make way for the favourites view
 * (the list, or its placeholder when empty, the slide-to-add help, show-all and view-all-contacts),
 * which fades in over 400 ms. animateFromFavoritesBar goes back.
 */
public final class FavouritesClickCallback extends Lambda implements Function0 {
    public final OverlayController controller;

    public FavouritesClickCallback(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        final OverlayController c = controller;
        OverlayLog.LOG.logUser("Clicked 'Favourites' button");
        // Ignored while another favourites or collapse animation runs, like Show All.
        if (c.animatingToFavourites || c.animatingCollapse || c.favouritesOpen) {
            return Unit.INSTANCE;
        }
        OverlayLog.LOG.info("animateToFavoritesBar");
        c.animatingToFavourites = true;
        c.activeAnimationCount.incrementAndGet();
        c.favouritesOpen = true;

        for (LinearLayout row : c.getLinearLayouts()) {
            row.setVisibility(View.GONE);
        }
        c.setFavouritesRowsVisible(true);
        List<FavouriteUiModel> favourites = c.favoritesAdapter == null ? null : c.favoritesAdapter.favourites;
        boolean empty = favourites == null || favourites.isEmpty();
        c.fadeInView(OverlayController.getFavoritesList(c), 400L, 0L, 1.0f, null);
        if (empty) {
            c.fadeInView(OverlayController.getPlaceholder(c), 400L, 0L, 1.0f, null);
        }
        c.fadeInView(c.overlayFavouritesDividerBelow, 400L, 0L, 1.0f, null);
        c.fadeInView(c.buttonShowAll, 400L, 0L, 1.0f, null);
        c.fadeInView(c.getViewAllContactsRow().rowLayout, 400L, 0L, 1.0f, null);
        c.fadeInView(c.overlaySlideToAddHelpText, 400L, 0L, 1.0f, null);
        // Only the last fade carries the end action; all fades last the same time.
        c.fadeInView(c.overlaySlideToAddLayout, 400L, 0L, 1.0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                c.animatingToFavourites = false;
                c.activeAnimationCount.decrementAndGet();
                UpliftState pending = c.pendingUpliftState;
                if (pending != null) {
                    c.pendingUpliftState = null;
                    OverlayController.updateUpliftState(c, pending);
                }
            }
        });
        return Unit.INSTANCE;
    }
}
