/*
 * Applies each Float value from a ValueAnimator to both the X and the Y scale of the owner's view,
 * so the view scales evenly; the animator must produce Float values or the cast fails.
 */
package max;

import android.animation.ValueAnimator;

public class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedViewHolder owner;

    public ScaleAnimatorListener(AnimatedViewHolder ownerArg) {
        this.owner = ownerArg;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.owner.view.setScaleX(floatValue);
        this.owner.view.setScaleY(floatValue);
    }
}
