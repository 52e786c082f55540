/*
 * Horizontal drag animation that, on each frame, reads the translation the base TranslateAnimation
 * just applied and resizes one progress bar of the attached DragTrack to follow it. The accept bar
 * gets half the track width plus the offset. Only when there is no accept bar does the decline bar
 * get half the width minus the offset.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.cysadex.call.frontend.DragTrack;

public final class DragTranslateAnimation extends TranslateAnimation {
    /**
     * Reused on every frame, so reading the matrix allocates nothing.
     */
    public final float[] matrixValues = new float[9];
    public TrackHolder listener;

    public interface TrackHolder {
    }

    public DragTranslateAnimation(float f, float f2, float f3, float f4) {
        super(f, f2, f3, f4);
    }

    @Override
    public void applyTransformation(float f, Transformation t) {
        Intrinsics.checkNotNullParameter(t, "t");
        super.applyTransformation(f, t);
        // The listener must be a DragTrackHolder; any other TrackHolder fails the cast
        // below.
        if (this.listener != null) {
            t.getMatrix().getValues(matrixValues);
            // Index 2 of the 3x3 matrix holds the horizontal translation.
            float translateX = matrixValues[2];
            TrackHolder holder = this.listener;
            Intrinsics.checkNotNull(holder);
            // The cast truncates toward zero; for example, 30.7 becomes 30 and -30.7 becomes -30.
            int offset = (int) translateX;
            DragTrack dragTrack = ((DragTrackHolder) holder).dragTrack;
            View acceptView = dragTrack.acceptProgress;
            if (acceptView != null) {
                ViewGroup.LayoutParams layoutParams = acceptView.getLayoutParams();
                int round = Math.round(offset);
                // Example: a track width of 400 and an offset of 30 give 200 + 30 = 230; the
                // decline branch would give 200 - 30 = 170.
                layoutParams.width = dragTrack.getWidth() / 2 + round;
                dragTrack.acceptProgress.setLayoutParams(layoutParams);
            } else {
                View declineView = dragTrack.declineProgress;
                if (declineView != null) {
                    ViewGroup.LayoutParams layoutParams = declineView.getLayoutParams();
                    layoutParams.width = dragTrack.getWidth() / 2 - Math.round(offset);
                    dragTrack.declineProgress.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
