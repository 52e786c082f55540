package max;

import android.view.View;

import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity;

/**
 * Forwards any click to the activity's submitNewPassword; the clicked view itself is
 * not used.
 */
public final class ExpiredPasswordClickListener implements View.OnClickListener {
    public final ChangeExpiredPasswordActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.submitNewPassword();
    }

    public ExpiredPasswordClickListener(ChangeExpiredPasswordActivity changeExpiredPasswordActivity) {
        this.activity = changeExpiredPasswordActivity;
    }
}
