/*
 * Click listener that sends every click to the held AppCompatDelegateActivity's onBackPressed,
 * ignoring which view was clicked.
 */
package max;

import android.view.View;

public final class OverlayBackClickListener implements View.OnClickListener {
  public final AppCompatDelegateActivity activity;

  @Override
  public final void onClick(View view) {
    activity.onBackPressed();
  }

  public OverlayBackClickListener(AppCompatDelegateActivity baseActivity) {
    this.activity = baseActivity;
  }
}
