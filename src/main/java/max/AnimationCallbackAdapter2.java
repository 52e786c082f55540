/*
 * Forwards an Animator's start and end events to an AnimationStateListener; cancel and repeat keep
 * the empty defaults of AnimatorListenerAdapter.
 */
package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationCallbackAdapter2 extends AnimatorListenerAdapter {
    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        this.listener.onAnimationEnded();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        this.listener.onAnimationStarted();
    }

    public AnimationCallbackAdapter2(AnimationStateListener animationStateListener) {
        this.listener = animationStateListener;
    }

    /**
     * Set once in the constructor and called without a null check on every start and end event.
     */
    public final AnimationStateListener listener;
}
