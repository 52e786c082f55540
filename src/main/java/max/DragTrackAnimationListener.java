/*
 * Ties a DragTrack's animations to its lifecycle listener: an animation's start resets the
 * listener and its end stops it. The listener field is read at each callback, so while it is null
 * both callbacks do nothing.
 */
package max;

import android.view.animation.Animation;

import com.cysadex.call.frontend.DragTrack;

public class DragTrackAnimationListener extends EmptyAnimationListener {
    public final DragTrack track;

    public DragTrackAnimationListener(DragTrack dragTrack) {
        this.track = dragTrack;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Lifecycle lifecycle = this.track.listener;
        if (lifecycle != null) {
            lifecycle.stop();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Lifecycle lifecycle = this.track.listener;
        if (lifecycle != null) {
            lifecycle.reset();
        }
    }
}
