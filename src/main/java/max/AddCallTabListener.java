/*
 * Switches AddCallActivity's pages when a bottom-navigation tab is selected. Tab ids 0, 1 and 2
 * open the ViewPager page with the same index, and the search icon is visible only on page 0. Any
 * other id changes nothing, and the method returns true for every id, reselection included.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import com.cysadex.call.frontend.AddCallActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.util.frontend.NoSwipePager;

public final class AddCallTabListener implements AHBottomNavigation.OnTabSelectedListener {
    public final AddCallActivity activity;

    @Override
    public final boolean onTabSelected(int id, boolean reselected) {
        // findViewById runs on every selection, so the activity's layout must already contain
        // viewPager and searchIcon. checkNotNullExpressionValue throws if either lookup returns
        // null.
        if (id == 0) {
            ViewPager viewPager = (NoSwipePager)activity.findViewById(R.id.viewPager);
            Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
            viewPager.setCurrentItem(0);

            ImageView searchIcon = (ImageView)activity.findViewById(R.id.searchIcon);
            Intrinsics.checkNotNullExpressionValue(searchIcon, "searchIcon");
            searchIcon.setVisibility(View.VISIBLE);
        } else if (id == 1) {
            ViewPager viewPager = (NoSwipePager)activity.findViewById(R.id.viewPager);
            Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
            viewPager.setCurrentItem(1);

            ImageView searchIcon = (ImageView)activity.findViewById(R.id.searchIcon);
            Intrinsics.checkNotNullExpressionValue(searchIcon, "searchIcon");
            searchIcon.setVisibility(View.GONE);
        } else if (id == 2) {
            // This branch hides the icon before changing the page, the reverse of the other two
            // branches, but the end state matches tab 1: page 2 shown and icon gone.
            ImageView imageView = (ImageView)activity.findViewById(R.id.searchIcon);
            Intrinsics.checkNotNullExpressionValue(imageView, "searchIcon");
            imageView.setVisibility(View.GONE);
            ViewPager viewPager = (NoSwipePager)activity.findViewById(R.id.viewPager);
            Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
            viewPager.setCurrentItem(2);
        }

        return true;
    }

    public AddCallTabListener(final AddCallActivity activity) {
        this.activity = activity;
    }
}
