/*
 * Runnable that finishes the given call status activity when run.
 */
package max;

import android.app.Activity;

import com.cysadex.ctd.frontend.CTDCallStatusActivity;

public final class FinishActivityRunnable implements Runnable {
    public final CTDCallStatusActivity activity;

    @Override
    public final void run() {
        Activity activity = this.activity;
        // The check keeps a run that comes after finish was already requested from calling finish
        // again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public FinishActivityRunnable(CTDCallStatusActivity activity) {
        this.activity = activity;
    }
}
