package max;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Tracks a touch that may turn into a drag of a view. begin() starts tracking; once the touch has
 * moved far enough (exceedsDragThreshold) the drag starts, each later move updates the current
 * position and calls refresh(), and the release calls onDragEnd() with its raw coordinates.
 */
public abstract class GestureHandler {
    /** Offsets from the view's top left to its centre */
    public final float centreOffsetX;
    public final float centreOffsetY;
    public final OverlayCallbacks overlayCallbacks;
    public final TouchCallbacks touchCallbacks;

    public View trackedView;
    public boolean tracking;
    public boolean dragging;
    public float startRawX;
    public float startRawY;
    public float startViewX;
    public float startViewY;
    public float centreX;
    public float centreY;
    public float currentX;
    public float currentY;

    public GestureHandler(float centreOffsetX, float centreOffsetY,
                          OverlayCallbacks overlayCallbacks, TouchCallbacks touchCallbacks) {
        this.centreOffsetX = centreOffsetX;
        this.centreOffsetY = centreOffsetY;
        this.overlayCallbacks = overlayCallbacks;
        this.touchCallbacks = touchCallbacks;
    }

    /** Starts tracking a touch on view, which went down at the given raw coordinates. */
    public void begin(View view, float rawX, float rawY) {
        trackedView = view;
        tracking = true;
        dragging = false;
        startRawX = rawX;
        startRawY = rawY;
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        centreX = screen[0] + centreOffsetX;
        centreY = screen[1] + centreOffsetY;
        float[] start = startPosition(view, screen);
        startViewX = start[0];
        startViewY = start[1];
        currentX = startViewX;
        currentY = startViewY;
    }

    /**
     * The position that getCurrentX/Y report at the start of a drag. By default that of the
     * view's window (WindowManager.LayoutParams x/y) plus the view's place in it, else the
     * view's place on screen.
     */
    protected float[] startPosition(View view, int[] screenLocation) {
        ViewGroup.LayoutParams params = view.getRootView().getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            int[] inWindow = new int[2];
            view.getLocationInWindow(inWindow);
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
            return new float[] {windowParams.x + inWindow[0], windowParams.y + inWindow[1]};
        }
        return new float[] {screenLocation[0], screenLocation[1]};
    }

    /** True when the touch has moved far enough from the view's centre to count as a drag. */
    public boolean exceedsDragThreshold(MotionEvent ev, float centreX, float centreY) {
        View view = trackedView;
        float slop = view == null ? 0.0f
            : android.view.ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        float dx = ev.getRawX() - startRawX;
        float dy = ev.getRawY() - startRawY;
        return dx * dx + dy * dy >= slop * slop;
    }

    /**
     * Returns true for the move that starts the drag, so the caller takes the gesture from then on.
     */
    public boolean interceptTouch(MotionEvent ev) {
        if (!tracking || dragging || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (exceedsDragThreshold(ev, centreX, centreY)) {
            dragging = true;
            moveTo(ev);
            return true;
        }
        return false;
    }

    /** Moves the drag with the touch, ends it on release and drops it on cancel. */
    public void handleTouch(MotionEvent ev) {
        if (!tracking) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveTo(ev);
                    // The dragged view is still readable inside onDragEnd.
                    touchCallbacks.onDragEnd(ev.getRawX(), ev.getRawY());
                    finish();
                    overlayCallbacks.refresh();
                } else {
                    finish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
    }

    /** Stops tracking; a drag in progress is dropped without onDragEnd. */
    public void cancel() {
        boolean wasDragging = dragging;
        finish();
        if (wasDragging) {
            overlayCallbacks.refresh();
        }
    }

    public boolean hasDragged() {
        return dragging;
    }

    public boolean isTracking() {
        return tracking;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    /** The view being dragged, or null when no drag is in progress. */
    public View getDraggedView() {
        return dragging ? trackedView : null;
    }

    private void moveTo(MotionEvent ev) {
        currentX = startViewX + (ev.getRawX() - startRawX);
        currentY = startViewY + (ev.getRawY() - startRawY);
        overlayCallbacks.refresh();
    }

    private void finish() {
        tracking = false;
        trackedView = null;
        // dragging stays readable through hasDragged() until the next begin().
    }
}
