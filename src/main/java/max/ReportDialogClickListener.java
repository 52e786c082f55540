/*
 * Dialog click listener whose behaviour is chosen by the action code given at construction, with
 * the owner object supplying the activity to act on.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.settings.frontend.ReportAProblemActivity;

public final class ReportDialogClickListener implements DialogInterface.OnClickListener {

    public final int buttonAction;

    public final Object owner;

    public ReportDialogClickListener(int i, Object obj) {
        this.buttonAction = i;
        this.owner = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Action 1 logs the OK click and finishes the owning ReportAProblemActivity; action 0 logs
        // the follow-up-by-email click.
        int i2 = this.buttonAction;
        if (i2 != 0) {
            String str = "Clicked 'Ok' button on SubmittedDialog";
            if (i2 == 1) {
                ReportAProblemActivity.LOG.debug(str);
                ((ReportAProblemActivity) this.owner).finish();
                return;
            }
            throw null;
        }
        String str2 = "Clicked 'Followup with email' button on SubmittedDialog";
        ReportAProblemActivity.LOG.debug(str2);
        throw null;
    }
}
