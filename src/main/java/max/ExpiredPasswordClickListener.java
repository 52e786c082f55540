package max;

import android.view.View;

import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity;

/**
 * Forwards any click to the activity's static onButtonClicked handler; the clicked view itself is
 * not used.
 */
public final class ExpiredPasswordClickListener implements View.OnClickListener {
    public final ChangeExpiredPasswordActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChangeExpiredPasswordActivity.onButtonClicked(this.activity);
    }

    public ExpiredPasswordClickListener(ChangeExpiredPasswordActivity changeExpiredPasswordActivity) {
        this.activity = changeExpiredPasswordActivity;
    }
}
