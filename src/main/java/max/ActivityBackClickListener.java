/*
 * Click listener that sends every click, whatever the view, to the held MainActivity's
 * onBackPressed.
 */
package max;

import android.view.View;

import com.cysadex.main.frontend.MainActivity;

public final class ActivityBackClickListener implements View.OnClickListener {
  public final MainActivity activity;

  @Override
  public final void onClick(View view) {
    this.activity.onBackPressed();
  }

  public ActivityBackClickListener(MainActivity mainActivity) {
    this.activity = mainActivity;
  }
}
