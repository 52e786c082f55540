/*
 * Resets the title color of every bottom-navigation item to the navigation's inactive color
 * whenever the observed view is laid out again. The loop walks child indexes upward from zero and
 * ends at the first index that yields no child view.
 */
package max;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.BrandedBottomNavigation;

public final class BottomNavLayoutListener implements View.OnLayoutChangeListener {
    public final BrandedBottomNavigation navigation;

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        BrandedBottomNavigation brandedBottomNavigation = this.navigation;
        int i = BrandedBottomNavigation.defaultState;
        for (int i2 = 0; ; i2++) {
            LinearLayout container = brandedBottomNavigation.getItemContainer();
            // A missing container or an out-of-range index gives null, which is the only exit from
            // the loop.
            View childAt = container != null && i2 >= 0 && i2 < container.getChildCount() ? container.getChildAt(i2) : null;
            if (childAt == null) {
                return;
            }
            TextView textView = (TextView) childAt.findViewById(R.id.bottom_navigation_item_title);
            textView.setTextColor(brandedBottomNavigation.getInactiveColor());
        }
    }

    public BottomNavLayoutListener(BrandedBottomNavigation brandedBottomNavigation) {
        this.navigation = brandedBottomNavigation;
    }
}
