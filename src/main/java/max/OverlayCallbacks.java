package max;

/**
 * Told by a GestureHandler each time the tracked position changes, so the view can redraw or move.
 */
public interface OverlayCallbacks {
    void refresh();
}
