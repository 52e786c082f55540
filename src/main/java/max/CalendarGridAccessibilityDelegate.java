/*
 * Accessibility delegate for a MaterialCalendarGridView. It fills node info as the base class
 * does, then clears the collection info so the grid is not reported as a collection. The
 * constructor ignores its argument.
 */
package max;

import android.view.View;

import com.google.android.material.datepicker.MaterialCalendarGridView;

public class CalendarGridAccessibilityDelegate extends AccessibilityDelegateBase
{
    public CalendarGridAccessibilityDelegate(final MaterialCalendarGridView materialCalendarGridView) {
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View view, final NodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setCollectionInfo(null);
    }
}
