/*
 * Handles taps on the main activity's bottom navigation. Each tap is logged first. A newly chosen
 * tab switches the view pager and refreshes the toolbar, FAB, favorites and rating icon. It also
 * informs FolderMover and analytics, pops one back stack entry, and resumes or pauses the
 * voicemail inbox. Reselecting a tab only pops the back stack and restores the toolbar.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.BrandedBottomNavigation;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.util.frontend.NoSwipePager;

public final class BottomNavSelectListener implements AHBottomNavigation.OnTabSelectedListener {
    public final MainActivity activity;
    public final TabPagerAdapter tabController;

    public BottomNavSelectListener(final MainActivity mainActivity, final TabPagerAdapter tabPagerAdapter) {
        activity = mainActivity;
        tabController = tabPagerAdapter;
    }

    @Override
    public final boolean onTabSelected(final int position, final boolean wasSelected) {
        AHBottomNavigation bottomNavigation = (BrandedBottomNavigation) activity.findViewCached(R.id.bottomNavigation);
        AHBottomNavigationItem item;
        // Valid positions run from 0 to the item count minus one, so with 4 items only 0 to 3
        // return an item.
        if (position >= 0 && position <= bottomNavigation.getItemsCount() - 1) {
            item = bottomNavigation.getItem(position);
        } else {
            Log.w("AHBottomNavigation",
                    "The position is out of bounds of the items (" + bottomNavigation.getItemsCount() + " elements)");
            item = null;
        }
        MainActivity.LOG.logUserAll(
                "Clicked Bottom Nav button '" + item.getTitle(activity.getApplicationContext()),
                "'" + (wasSelected ? ", was already selected" : "")
        );

        // Work here runs only when the tab changes, and the search icon shows on position 0 alone.
        // The pager jumps with smooth scrolling off.
        if (!wasSelected) {
            ((ImageView) activity.findViewCached(R.id.toolbarSearch)).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            ((NoSwipePager) activity.findViewCached(R.id.activityMainViewPager)).setCurrentItem(position, false);
            activity.showMainToolbar();
            activity.updateFabForTab();
            activity.setShowFavorites(true);
            // This is read after the pager switch, and the same value feeds FolderMover, the
            // analytics event and the voicemail branch below.
            Tab currentTab = activity.getCurrentTab();
            FolderMover.INSTANCE.onTabSelected(currentTab);
            ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                    .get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null))
                    .sendEventWithParam("Tab opened", "Tab", currentTab);

            // Switching tabs pops at most one back stack entry, then rebuilds the toolbar for the
            // new tab.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                activity.getSupportFragmentManager().popBackStack();
                activity.setupToolbar();
            }

            if (activity.ratingManager != null) {
                activity.updateRatingIcon((ImageView) activity.findViewCached(R.id.toolbarRating));
            }

            // The voicemail fragment may not exist yet, and a null result skips both the resume
            // and the pause.
            VoicemailTabsFragment voicemailTabsFragment = tabController.findFragment(VoicemailTabsFragment.class);
            if (voicemailTabsFragment != null) {
                // The inbox runs only while the PHONE tab is current, and moving to any other tab
                // pauses it.
                if (currentTab == Tab.PHONE) {
                    voicemailTabsFragment.resumeInbox();

                    voicemailTabsFragment.refreshCallLog();
                    voicemailTabsFragment.refreshCurrentTab();
                } else {
                    voicemailTabsFragment.pauseInbox();
                }
            }
        }

        // Reselecting a tab with a back stack acts like going back one step. It also hides the
        // toolbar shadow and updates the FAB.
        if (wasSelected && activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
            activity.setupToolbar();
            ((LinearLayout) activity.findViewCached(R.id.toolbarShadow)).setVisibility(View.GONE);
            activity.updateFabForTab();
        }

        // True is returned for every position, reselection included.
        return true;
    }
}
