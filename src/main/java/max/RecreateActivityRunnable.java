/*
 * Recreates the activity unless it is finishing or ActivityRecreator reports that it has already
 * handled the recreation.
 */
package max;

import android.app.Activity;

public class RecreateActivityRunnable implements Runnable {
    public final Activity activity;

    public RecreateActivityRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing() && !ActivityRecreator.recreateHandled(this.activity)) {
            this.activity.recreate();
        }
    }
}
