package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.functions.Function0;

/**
 * Second step of collapsing the overlay while its favourites view is open: once the call state
 * has faded out, the favourites view is put back to the main bar's layout, then the bar shrinks
 * into the handle as in a collapse from the main bar.
 */
public final class CollapseFromFavouritesAction extends AnimatorListenerAdapter {
    public final OverlayController controller;
    public final Function0 onFinished;

    public CollapseFromFavouritesAction(OverlayController controller, Function0 onFinished) {
        this.controller = controller;
        this.onFinished = onFinished;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FavouritesAnimationEnd.showMainBar(controller);
        new CollapseMainAction(controller, onFinished).onAnimationEnd(animation);
    }
}
