package max;

import android.content.DialogInterface;
import android.content.Intent;

import com.cysadex.settings.frontend.SettingsActivity;

/**
 * "Change now" on the password expiry warning: opens settings with the change password dialog, as
 * the will-expire notification does (the expired-password screen closes while the password is
 * still valid).
 */
public final class ChangePasswordClickListener implements DialogInterface.OnClickListener {
    public final PasswordExpiryChecker checker;

    public ChangePasswordClickListener(PasswordExpiryChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PasswordExpiryChecker.LOG.info("Change password now");
        Intent intent = new Intent();
        intent.setClass(this.checker.context, SettingsActivity.class);
        intent.putExtra("ChangePassword", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.checker.context.startActivity(intent);
    }
}
