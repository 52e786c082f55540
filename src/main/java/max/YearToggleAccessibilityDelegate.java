/*
 * Accessibility delegate that labels the picker's toggle with the action it will perform next,
 * based on whether screen.yearSelector is currently shown.
 */
package max;

import android.view.View;

import us.zoom.androidlib.R;

public class YearToggleAccessibilityDelegate extends pb {
    public final ItemListScreen screen;

    public YearToggleAccessibilityDelegate(ItemListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, rc nodeInfo) {
        String str;
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        // Visibility 0 is View.VISIBLE, so with years showing the label offers day selection and
        // otherwise year selection; the chosen text is passed to nodeInfo.l.
        if (this.screen.yearSelector.getVisibility() == 0) {
            str = this.screen.getString(R.string.mtrl_picker_toggle_to_day_selection);
        } else {
            str = this.screen.getString(R.string.mtrl_picker_toggle_to_year_selection);
        }
        nodeInfo.l(str);
    }
}
