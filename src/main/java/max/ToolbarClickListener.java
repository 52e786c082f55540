/*
 * Single click listener for the main screen whose clickType picks one of five actions on the
 * MainActivity held as target: closing contacts search, the current tab's primary action, opening
 * Settings, opening contacts search, or showing the rating dialog. Every case casts target to
 * MainActivity, so any other target fails with ClassCastException on click. The primary action is
 * debounced and dispatches on the current tab's item id.
 */
package max;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.im.frontend.IMNewActivity;
import com.cysadex.main.frontend.BrandedBottomNavigation;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.settings.frontend.SettingsActivity;
import com.cysadex.util.frontend.NoSwipePager;

import java.util.Objects;

public final class ToolbarClickListener implements View.OnClickListener {
  public final Object target;
  
  public final int clickType;
  
  public ToolbarClickListener(int clickType, Object target) {
    this.clickType = clickType;
    this.target = target;
  }
  
  
  @Override
  public final void onClick(View view) {
    // Any clickType other than 0 to 4 reaches the default branch, whose throw null raises
    // NullPointerException when the view is clicked.
    switch (clickType) {
      case 0:
      {
        final MainActivity this_ = (MainActivity) target;
        this_.hideContactsSearch();
        break;
      }
      case 1:
      {
        final MainActivity this_ = (MainActivity) target;
        // Ignore clicks that come less than 500 ms after the last handled one
        if (SystemClock.elapsedRealtime() - this_.lastClickTime >= 500) {
          // The timestamp is refreshed only for accepted clicks; example: accepted at 10,000 ms, a
          // click at 10,300 is ignored and one at 10,500 is accepted.
          this_.lastClickTime = SystemClock.elapsedRealtime();
          this_.showMainToolbar();
          MainScreenItem current = this_.getCurrentTabItem();
          // With no current tab item the click still counts for the debounce but does nothing.
          if (current != null) {
            switch (current.itemId) {
              case "PHONE_INBOX_FAXES_CALLLOG": {
                MainActivity.LOG.logUser("Clicked 'Dialer' button");
                DialerFragment newFragment = new DialerFragment();
                
                FragmentManager supportFragmentManager = this_.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                // Replacing the coordinator's content and adding the transaction to the back stack
                // lets Back pop the dialer and restore the previous screen.
                fragmentTransaction.replace(R.id.activity_main_coordinator, newFragment, null);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                
                MaxToolbar toolbar = (MaxToolbar) this_.findViewCached(R.id.toolbar);
                // 8 is View.GONE; the profile button is hidden while the dialer shows a back arrow
                // instead of the logo.
                toolbar.findViewById(R.id.profileAndSettingsToolbarButton).setVisibility(8);
                toolbar.setTitle(R.string.dialer_toolbar_title);
                toolbar.setLogo(null);
                toolbar.setBackNavigation();
                // 12 dp is converted to pixels for this device's density to give the toolbar its
                // right inset.
                final int marginRight = TextLinkUtils.dpToPx(this_, 12);
                toolbar.setPadding(0, 0, marginRight, 0);
                toolbar.setNavigationOnClickListener(new ActivityBackClickListener(this_));
                
                LinearLayout toolbarShadow = (LinearLayout) this_.findViewCached(R.id.toolbarShadow);
                toolbarShadow.setVisibility(View.VISIBLE);
                FloatingActionButton activityMainFab = (FloatingActionButton) this_.findViewCached(R.id.activityMainFab);
                activityMainFab.setVisibility(View.GONE);
                NoSwipePager activityMainViewPager = (NoSwipePager) this_.findViewCached(R.id.activityMainViewPager);
                // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, hiding the pager and its
                // children from accessibility services while the dialer covers it.
                activityMainViewPager.setImportantForAccessibility(4);
                break;
              }
              case "CONTACTS": {
                MainActivity.LOG.logUser("Clicked 'Add Contact' button");
                // A null registration status throws NullPointerException here, before the
                // new-contact screen opens.
                Objects.requireNonNull(this_.getRegistrationStatus());
                this_.openNewContact();
                break;
              }
              case "CHAT": {
                MainActivity.LOG.logUser("Clicked 'New Chat' button");
                this_.startActivity(new Intent(this_, IMNewActivity.class));
                break;
              }
              // Other tabs have no primary action.
              default:
              {
              }
            }
          }
        }
        break;
      }
      case 2:
      {
        final MainActivity this_ = (MainActivity) target;
        MainActivity.LOG.logUser("Clicked toolbar button to open Settings");
        this_.startActivity(new Intent (this_, SettingsActivity.class));
        break;
      }
      case 3:
      {
        final MainActivity this_ = (MainActivity) target;
        MaxToolbar maxToolbar = (MaxToolbar) this_.findViewCached(R.id.toolbar);
        // Hides the main toolbar, bottom navigation and fab and shows the search bar, so only
        // search stays on screen.
        maxToolbar.setVisibility(8);
        LinearLayout contactsSearchToolbar = (LinearLayout) this_.findViewCached(R.id.contactsSearchToolbar);
        contactsSearchToolbar.setVisibility(View.VISIBLE);
        BrandedBottomNavigation brandedBottomNavigation = (BrandedBottomNavigation) this_.findViewCached(R.id.bottomNavigation);
        brandedBottomNavigation.setVisibility(View.GONE);
        FloatingActionButton activityMainFab = (FloatingActionButton) this_.findViewCached(R.id.activityMainFab);
        activityMainFab.setVisibility(View.GONE);
        this_.setShowFavorites(false);
        // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes around the keyboard instead of
        // being covered by it.
        this_.getWindow().setSoftInputMode(16);
        EditText contactsSearchEditText = (EditText) this_.findViewCached(R.id.contactsSearchEditText);
        // Focusing is posted to the field's message queue so it runs after this click handler
        // returns.
        contactsSearchEditText.post(new ContactsSearchFocusRunnable(this_));
        maxToolbar = (MaxToolbar) this_.findViewCached(R.id.toolbar);
        maxToolbar.setImportantForAccessibility(4);
        break;
      }
      case 4:
      {
        final MainActivity this_ = (MainActivity) target;
        
        RatingDialog dialog = new RatingDialog();
        dialog.show(this_.getSupportFragmentManager(), "");
          
        // The rating manager is optional; when present it is told the user interacted with the
        // rating prompt.
        if (this_.ratingManager != null) this_.ratingManager.onNotificationInteracted();
        break;
      }
      default:
        throw null;
    }
  }
}
