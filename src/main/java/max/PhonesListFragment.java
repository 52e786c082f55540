/*
 * The layout is inflated in onCreateView, but the text is filled in only when the base fragment's
 * service connects. onServiceConnected reads the mailbox values from appService, builds an HTML
 * list of the phones and posts it to the root view. If there is no engine, no mailbox values or no
 * view yet, only a log line is written.
 */
package max;

import org.koin.java.KoinJavaComponent;
import android.content.ContentValues;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AppCompatActivity;
import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * The call manager's "phones to ring" detail: the account's own number and the user's saved
 * phones (the mailbox's ctd_source_numbers, as CallbackNumbersActivity keeps them).
 */
public class PhonesListFragment extends BaseServiceFragment {
  public static final TaggedLogger log = new TaggedLogger(PhonesListFragment.class);
  /**
   * Resolved from Koin while the fragment is being constructed, so Koin must be started before the
   * fragment is created.
   */
  public final PhoneNumberFormatter numberFormatter = KoinJavaComponent.get(PhoneNumberFormatter.class);
  public View rootView;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // The base class runs first, but its returned view is not used. The inflated layout replaces
    // it.
    super.onCreateView(layoutInflater, viewGroup, bundle);
    rootView = layoutInflater.inflate(R.layout.call_manager_info, viewGroup, false);
    MaxToolbar toolbar = (MaxToolbar) rootView.findViewById(R.id.call_manager_toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    toolbar.setBackNavigation();
    // The toolbar's back arrow acts like the system back key.
    toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    toolbar.setTitle(R.string.call_manager_phones_to_ring);
    return rootView;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    super.onServiceConnected(componentName, iBinder);
    AccountInterface engine = appService;
    // appService may still be null, and a null engine falls through to the same early return as
    // missing mailbox values.
    ContentValues values = engine == null ? null : engine.getMailboxValues();
    if (values == null || rootView == null) {
      log.info("No mailbox values yet");
      return;
    }
    StringBuilder text = new StringBuilder(getString(R.string.call_manager_phones_intro));
    // MyPhones builds the list from the saved numbers and the account number. Each entry's first
    // is shown in bold and its second is formatted as a number.
    for (KeyValueFlag phone : MyPhones.getPhonesArray(requireContext(), values.getAsString("ctd_source_numbers"), values.getAsString("number"))) {
      text.append("<br/><b>").append(phone.first).append("</b> ").append(numberFormatter.formatForDisplay(phone.second));
    }
    // The <b> tags are swapped for grey font tags before parsing, so labels render grey rather
    // than bold.
    Spanned details = HtmlUtils.fromHtml(text.toString().replace("<b>", "<font color=#a4a4a4>").replace("</b>", "</font>"));
    // The text is posted to the view's message queue so it is set on the UI thread.
    rootView.post(new SetDetailsTextRunnable(this, details));
  }
}
