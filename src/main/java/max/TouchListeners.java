package max;

import android.view.View;

/**
 * Shared touch listeners.
 */
public final class TouchListeners {
    /**
     * Keeps each touch for the touched view: its parents may not take it over (a horizontal list
     * inside a vertical one keeps its own scrolling). The view still handles the touch itself.
     */
    public static final View.OnTouchListener CONSUMING = (view, event) -> {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    };

    private TouchListeners() {
    }
}
