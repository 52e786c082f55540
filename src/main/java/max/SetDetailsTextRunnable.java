/*
 * Puts the given styled details text into the phones list fragment's details TextView, found under
 * the fragment's root view, when run.
 */
package max;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public final class SetDetailsTextRunnable implements Runnable {
  public final PhonesListFragment fragment;
  public final Spanned details;
  
  public SetDetailsTextRunnable(PhonesListFragment fragment, Spanned details) {
    this.fragment = fragment;
    this.details = details;
  }
  
  @Override
  public final void run() {
    PhonesListFragment this_ = fragment;
    Spanned $details = details;
    // rootView must be set and contain the textDetails view when this runs, or the lookup or
    // setText call fails.
    View view = this_.rootView;
    TextView detailsTextView = (TextView) view.findViewById(R.id.textDetails);
    detailsTextView.setText($details);
  }
}
