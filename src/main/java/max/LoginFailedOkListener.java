/*
 * Dialog button handler that logs the dismissal and removes the login activity's managed dialog
 * with id 1.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.login.frontend.LoginActivity;

/** OK button of the 'Login Failed' dialog. */
public final class LoginFailedOkListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;

    public LoginFailedOkListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginActivity.logger.logUser("Dismissed 'Login Failed' dialog via OK button");
        // removeDialog also drops the saved dialog, so id 1 is created afresh if it is shown
        // again.
        this.activity.removeDialog(1);
    }
}
