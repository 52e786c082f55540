/*
 * Receiver for touch events on a view, carrying a label and coordinates, and for their
 * cancellation.
 */
package max;

import android.view.View;

public interface ViewTouchCallback {
    void onTouch(View view, String label, float x, float y);
    void onCancel();
}
