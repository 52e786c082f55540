/*
 * Advances a RotationDrawable's ring at each animation repeat. It commits the finished cycle,
 * saves the trims and rotation as the previous values, and moves to the next color. A pending
 * reset restarts the animator instead of counting a rotation.
 */
package max;

import android.animation.Animator;

public class RotationAnimatorListener implements Animator.AnimatorListener {
    public final RotationDrawable drawable;
    public final RotationDrawable.Ring ring;

    public RotationAnimatorListener(RotationDrawable drawable, RotationDrawable.Ring ring) {
        this.drawable = drawable;
        this.ring = ring;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Each new run counts completed rotations from zero again.
        this.drawable.rotationDegrees = 0.0f;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        this.drawable.applyRingUpdate(1.0f, this.ring, true);
        RotationDrawable.Ring ring = this.ring;
        ring.startTrimPrev = ring.startTrim;
        ring.endTrimPrev = ring.endTrim;
        ring.rotationPrev = ring.rotation;
        // The color index wraps around; for example, with 4 colors, index 3 becomes 0.
        ring.setColorIndex((ring.colorIndex + 1) % ring.colors.length);
        // The reset path clears the flag, restarts the animator with a 1332 ms duration, stops the
        // ring animating, and returns before the rotation count is increased.
        if (this.drawable.resetPending) {
            this.drawable.resetPending = false;
            animator.cancel();
            animator.setDuration(1332);
            animator.start();
            this.ring.setAnimating(false);
            return;
        }
        RotationDrawable rotationDrawable = this.drawable;
        rotationDrawable.rotationDegrees += 1.0f;
    }
}
