/*
 * Computes tab indicator rectangles and animates an indicator drawable between two tabs.
 * computeTabBounds gives one rectangle per tab, and setIndicatorBounds interpolates horizontally
 * between the start and end rectangles by the animation fraction while keeping the drawable's
 * vertical bounds.
 */
package max;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabIndicatorBounds {
    public static RectF computeTabBounds(final TabLayout tabLayout, final View tab) {
        final RectF bounds = new RectF();
        if (tab == null) {
            return bounds;
        }
        // When the layout's M flag is off and the view is a TabLayout.i, the rectangle is centred
        // on the view and sized from its content; otherwise the view's own edges are used.
        if (!tabLayout.M && tab instanceof TabLayout.i) {
            final TabLayout.i tabView = (TabLayout.i) tab;
            final int contentWidth = tabView.getContentWidth();
            final int contentHeight = tabView.getContentHeight();
            // The indicator is at least 24dp wide
            int indicatorWidth = (int)ThemeAttrs.dpToPx(tab.getContext(), 24);
            if (contentWidth > indicatorWidth) {
                indicatorWidth = contentWidth;
            }
            final int centerX = (tabView.getLeft() + tabView.getRight()) / 2;
            final int centerY = (tabView.getTop() + tabView.getBottom()) / 2;
            // Example: a view spanning 0 to 200 with content width 100 gives left 50 and right
            // 150; content narrower than 24dp uses the 24dp width instead.
            final int left = centerX - indicatorWidth / 2;
            final int top = centerY - contentHeight / 2;
            final int right = centerX + indicatorWidth / 2;
            final int bottom = centerY + contentHeight / 2;
            bounds.set(left, top, right, bottom);
        }
        else {
            bounds.set(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
        }
        return bounds;
    }
    
    public void setIndicatorBounds(final TabLayout tabLayout, final View startTab, final View endTab, final float animationFraction, final Drawable indicator) {
        final RectF startBounds = computeTabBounds(tabLayout, startTab);
        final RectF endBounds = computeTabBounds(tabLayout, endTab);
        indicator.setBounds(MathUtils.lerp((int)startBounds.left, (int)endBounds.left, animationFraction), indicator.getBounds().top, MathUtils.lerp((int)startBounds.right, (int)endBounds.right, animationFraction), indicator.getBounds().bottom);
    }
}
