/*
 * Carries two public view fields for callers to fill and declares no methods.
 */
package max;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public class NestedScrollListener implements NestedScrollView.b {
    public View firstView;
    public View secondView;
}
