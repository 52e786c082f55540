package max;

import android.view.View;

/**
 * GestureHandler for a view dragged inside a host view (a favourite avatar over the overlay bar):
 * getCurrentX/Y are relative to the host, so the host can draw the dragged view there.
 */
public final class DragController extends GestureHandler {
    public final View host;

    public DragController(View host, float centreOffsetX, float centreOffsetY,
                          OverlayCallbacks overlayCallbacks, TouchCallbacks touchCallbacks) {
        super(centreOffsetX, centreOffsetY, overlayCallbacks, touchCallbacks);
        this.host = host;
    }

    @Override
    protected float[] startPosition(View view, int[] screenLocation) {
        int[] hostLocation = new int[2];
        host.getLocationOnScreen(hostLocation);
        return new float[] {screenLocation[0] - hostLocation[0], screenLocation[1] - hostLocation[1]};
    }
}
