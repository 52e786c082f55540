/*
 * Copies each animation frame's value onto the view's background colour. The animator must produce
 * Integer values, or the cast fails.
 */
package max;

import android.animation.ValueAnimator;
import android.view.View;

public final class ColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public ColorAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        view.setBackgroundColor((Integer) animator.getAnimatedValue());
    }
}
