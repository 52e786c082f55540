package max;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scroller that moves the found target view into the visible area,
 * using the target vector to pick the edge to snap to.
 */
public class SnapSmoothScroller extends RecyclerView.SmoothScroller {

    public final LinearInterpolator linearInterpolator= new LinearInterpolator();
    public final DecelerateInterpolator decelerateInterpolator= new DecelerateInterpolator();

    public PointF targetVector;

    public final DisplayMetrics displayMetrics;

    public boolean speedCalculated= false;
    public float millisecondsPerPixel;

    public int pendingOffsetX= 0;
    public int pendingOffsetY = 0;

    public SnapSmoothScroller(Context context) {
        super();
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
        pendingOffsetX = 0;
        pendingOffsetY = 0;
    }

    @Override
    protected void onSeekTargetStep(
        int dx,
        int dy,
        RecyclerView.State state,
        RecyclerView.SmoothScroller.Action action
    ) {
    }

    @Override
    public void onTargetFound(
        View targetView,
        RecyclerView.State state,
        RecyclerView.SmoothScroller.Action action
    ) {
        float targetVectorX = targetVector == null ? 0 : targetVector.x;
        // The sign of the vector picks the snap: positive snaps to the end, negative to the start,
        // zero scrolls as little as possible.
        int dx = targetVectorX == 0 ? 0 : (targetVectorX > 0 ? 1 : -1);

        int dxScroll = 0;
        RecyclerView.LayoutManager rvLayoutManager = getLayoutManager();
        if (rvLayoutManager != null && rvLayoutManager.canScrollHorizontally()) {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) targetView.getLayoutParams();

            // Margins are included so the whole view, margins too, ends up inside the box.
            int left =
                    rvLayoutManager.getDecoratedLeft(targetView) - params.leftMargin;
            int right =
                    rvLayoutManager.getDecoratedRight(targetView) + params.rightMargin;
            int paddingLeft = rvLayoutManager.getPaddingLeft();
            // End edge of the padded box; a width of 1080 with right padding 24 gives 1056.
            int layoutPaddingRight = rvLayoutManager.getWidth() - rvLayoutManager.getPaddingRight();

            dxScroll = calculateScrollDistance(left, right, paddingLeft, layoutPaddingRight, dx);
        }

        float targetVectorY = targetVector == null ? 0 : targetVector.y;
        int dy = targetVectorY == 0 ? 0 : (targetVectorY > 0 ? 1 : -1);

        int dyScroll = 0;
        RecyclerView.LayoutManager rvLayoutManagerVertical = getLayoutManager();
        if (rvLayoutManagerVertical != null && rvLayoutManagerVertical.canScrollVertically()) {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) targetView.getLayoutParams();

            int top =
                    rvLayoutManagerVertical.getDecoratedTop(targetView) - params.topMargin;
            int bottom =
                    rvLayoutManagerVertical.getDecoratedBottom(targetView) + params.bottomMargin;
            int paddingTop = rvLayoutManagerVertical.getPaddingTop();
            int layoutPaddingBottom = rvLayoutManagerVertical.getHeight() - rvLayoutManagerVertical.getPaddingBottom();

            dyScroll = calculateScrollDistance(top, bottom, paddingTop, layoutPaddingBottom, dy);
        }

        // Straight-line distance, so 300 px across and 400 px down give 500.
        int distance = (int) Math.sqrt(dxScroll * dxScroll + dyScroll * dyScroll);
        int time = calculateTimeForDistance(distance);
        // Stretches the linear time for the decelerating curve; a time of 100 ms becomes
        // ceil(297.97) = 298 ms.
        int timeForInterpolation = (int) Math.ceil(time / 0.3356);
        // With zero distance no update is sent and the target stays where it is.
        if (timeForInterpolation > 0) {
            //noinspection SuspiciousNameCombination
            action.update(
                    -dxScroll, -dyScroll, timeForInterpolation, decelerateInterpolator);
        }
    }

    /**
     * Calculates how far to scroll so that the view lies inside the padded box.
     *
     * @param viewStart The start edge of the view, including its margin (in px).
     * @param viewEnd The end edge of the view, including its margin (in px).
     * @param boxStart The start edge of the box after padding (in px).
     * @param boxEnd The end edge of the box after padding (in px).
     * @param snapPreference Snap preference:
     *                       <ul>
     *                       <li> -1 - snap to start
     *                       <li> 0 - scroll only as far as needed to show the view
     *                       <li> 1 - snap to end
     *                       </ul>
     * @return The distance to scroll.
     * @throws IllegalArgumentException If the snapPreference param is not valid.
     */
    public int calculateScrollDistance(
        int viewStart,
        int viewEnd,
        int boxStart,
        int boxEnd,
        int snapPreference
    ) {
        switch (snapPreference) {
            case 1: {
                return boxEnd - viewEnd;
            }
            case -1: {
                return boxStart - viewStart;
            }
            case 0: {
                // With boxStart 0 and viewStart -50, the view is 50 px past the start, so scroll
                // 50.
                int diffStart = boxStart - viewStart;
                if (diffStart > 0) {
                    return diffStart;
                }

                int diffEnd = boxEnd - viewEnd;
                if (diffEnd < 0) {
                    return diffEnd;
                }
                return 0;
            }

            default: {
                throw new IllegalArgumentException("snap preference should be one of the"
                    + " constants defined in SmoothScroller, starting with SNAP_");
            }
        }
    }

    /**
     * Calculates the scroll time per pixel in milliseconds from the display density.
     *
     * @param displayMetrics the device display metrics.
     * @return The time per pixel in milliseconds.
     */
    public float computeMillisPerPixel(DisplayMetrics displayMetrics) {
        // At 480 dpi this is about 0.052 ms per pixel, so 1000 px takes about 53 ms.
        return 25f / displayMetrics.densityDpi;
    }

    public int calculateTimeForDistance(int dx) {
        float dxAux = Math.abs(dx);

        // Computed once from the metrics captured at construction and then reused.
        if (!speedCalculated) {
            millisecondsPerPixel = computeMillisPerPixel(displayMetrics);
            speedCalculated = true;
        }

        // Rounded up, so any nonzero distance takes at least 1 ms.
        return (int) Math.ceil((float) dxAux * millisecondsPerPixel);
    }
}
