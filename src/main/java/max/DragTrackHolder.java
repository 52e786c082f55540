/*
 * Track holder for a drag translate animation that keeps a reference to one DragTrack.
 */
package max;

import com.cysadex.call.frontend.DragTrack;

public final class DragTrackHolder implements DragTranslateAnimation.TrackHolder {

    public final DragTrack dragTrack;

    public DragTrackHolder(DragTrack dragTrack) {
        this.dragTrack = dragTrack;
    }
}
