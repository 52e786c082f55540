/*
 * Click handler for the report-a-problem info dialog: it logs the click and cancels the activity's
 * pending upload task, if there is one.
 */
package max;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cysadex.settings.frontend.ReportAProblemActivity;

public final class ReportProblemDialogListener implements DialogInterface.OnClickListener {
    public final ReportAProblemActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReportAProblemActivity.logger.logUser("Clicked 'Ok' button on InfoDialog");
        AsyncTask<String, Void, Boolean> asyncTask = this.activity.uploadTask;
        if (asyncTask != null) {
            // Passing true lets the task's thread be interrupted if the task is already running.
            asyncTask.cancel(true);
        }
    }

    public ReportProblemDialogListener(ReportAProblemActivity reportAProblemActivity, String str) {
        this.activity = reportAProblemActivity;
    }
}
