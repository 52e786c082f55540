/*
 * Forwards Android animation start and end events to an optional AnimationCallback as onStarted
 * and onEnded. Repeat events are only checked for a non-null animation and are otherwise ignored.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.animation.Animation;

public final class AnimationCallbackAdapter implements Animation.AnimationListener {
    public final AnimationCallback callback;

    public AnimationCallbackAdapter(AnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        AnimationCallback callback = this.callback;
        // A null callback is allowed, and events are then dropped after the animation null check.
        if (callback != null) {
            callback.onEnded();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        AnimationCallback callback = this.callback;
        if (callback != null) {
            callback.onStarted();
        }
    }
}
