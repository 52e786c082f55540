/*
 * Base animation listener whose start and repeat callbacks do nothing beyond rejecting a null
 * animation; subclasses still supply onAnimationEnd.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.animation.Animation;

public abstract class EmptyAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
    }
}
