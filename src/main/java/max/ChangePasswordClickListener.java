package max;

import android.content.DialogInterface;
import android.content.Intent;

import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity;

/** "Change now" on the password expiry warning: opens the change-password screen. */
public final class ChangePasswordClickListener implements DialogInterface.OnClickListener {
    public final PasswordExpiryChecker checker;

    public ChangePasswordClickListener(PasswordExpiryChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PasswordExpiryChecker.LOG.info("Change password now");
        Intent intent = new Intent();
        intent.setClass(this.checker.context, ChangeExpiredPasswordActivity.class);
        this.checker.context.startActivity(intent);
    }
}
