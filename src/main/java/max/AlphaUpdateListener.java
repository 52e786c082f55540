/*
 * Mirrors a running ValueAnimator onto a view's transparency: on every animation frame the current
 * animated value becomes the alpha of the owner's view.
 */
package max;

import android.animation.ValueAnimator;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final AlphaTarget owner;

    public AlphaUpdateListener(AlphaTarget owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires an animator that produces Float values.
        float alpha = (float) valueAnimator.getAnimatedValue();
        owner.view.setAlpha(alpha);
    }
}
