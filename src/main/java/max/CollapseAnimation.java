/*
 * Animation that shrinks a view's layout height from targetHeight down to zero and then hides the
 * view.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {

    public final View view;
    public final int targetHeight;

    public CollapseAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float f, Transformation transformation) {
        Intrinsics.checkNotNullParameter(transformation, "t");
        // On the final frame the view is set to GONE instead of being given height 0, and the
        // method returns.
        if (f == 1.0f) {
            view.setVisibility(View.GONE);
            return;
        }
        // Height falls linearly with progress: a targetHeight of 200 at f = 0.25 gives 200 − 50 =
        // 150.
        view.getLayoutParams().height = targetHeight - ((int) (((float) targetHeight) * f));
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
