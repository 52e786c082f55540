package max;

/**
 * Told by a GestureHandler when a drag ends, with the raw (screen) coordinates of the release.
 */
public interface TouchCallbacks {
    void onDragEnd(float endX, float endY);
}
