/*
 * Animator update callback that writes the current animated value into the top margin of one view
 * and asks for a new layout.
 */
package max;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Applies the animated value as the top margin of a view.
 */
public final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public MarginAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        View target = this.view;
        // The cast requires the animator to yield a Float, or it throws ClassCastException. The
        // value is truncated, so 12.8 gives a 12 pixel margin.
        float currentMargin = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Views whose layout params hold no margins are left alone; the left, right and bottom
        // margins are kept as they were.
        if (target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, (int) currentMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            target.requestLayout();
        }
    }
}
