/*
 * Moves focus to the main activity's contacts search field and asks the input method manager to
 * show the soft keyboard for it. As a Runnable, it can be queued to run after the view is ready.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.MainActivity;

public final class ContactsSearchFocusRunnable implements Runnable {
   public final MainActivity activity;
   
   public ContactsSearchFocusRunnable(MainActivity activity) {
      this.activity = activity;
   }
   
   @Override
   public final void run() {
      ((EditText)this.activity.findViewCached(R.id.contactsSearchEditText)).requestFocus();
      MainActivity activity = this.activity;
      EditText searchText = (EditText)activity.findViewCached(R.id.contactsSearchEditText);
      Intrinsics.checkNotNullExpressionValue(searchText, "contactsSearchEditText");
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(searchText, "view");
      // Flag 1 is InputMethodManager.SHOW_IMPLICIT. If the service is missing, checkNotNull throws
      // NullPointerException.
      Object service = activity.getSystemService(InputMethodManager.class);
      Intrinsics.checkNotNull(service);
      ((InputMethodManager)service).showSoftInput(searchText, 1);
   }
}
