/*
 * When the login-failed dialog is cancelled, for example by the back button, logs that and removes
 * dialog id 1 from the activity, which must match the showing id.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.login.frontend.LoginActivity;

public final class LoginDialogCancelListener implements DialogInterface.OnCancelListener {

    public final LoginActivity activity;

    public LoginDialogCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        LoginActivity.logger.logUser("Dismissed 'Login Failed' dialog via back button");
        this.activity.removeDialog(1);
    }
}
