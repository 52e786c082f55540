package max;

import android.view.View;

/**
 * Makes a view click behave as a back press on the activity.
 */
public final class OverlayBackClickListener implements View.OnClickListener {
  public final BaseActivity2 activity;

  @Override
  public final void onClick(View view) {
    activity.onBackPressed();
  }

  public OverlayBackClickListener(BaseActivity2 baseActivity) {
    this.activity = baseActivity;
  }
}
