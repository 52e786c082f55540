/*
 * Handles a CoS change by logging whether MainActivity has an accountManager, and rebuilds the
 * tabs with setupTabs only when it does.
 */
package max;

import com.cysadex.main.frontend.MainActivity;

public final class CosChangeConsumer<T> implements ServiceConsumer<Object> {
  public final MainActivity activity;

  public CosChangeConsumer(MainActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public final void accept(Object obj) {
    MainActivity.LOG.info(CommonUtils.newStringBuilder("CoS changed, refresh tab list? ").append(this.activity.accountManager != null).toString());
    MainActivity mainActivity = this.activity;
    // Without an accountManager the tab list is left unchanged.
    if (mainActivity.accountManager != null) {
      mainActivity.setupTabs();
    }
  }
}
