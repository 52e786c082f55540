package max;

import android.content.Context;
import android.content.Intent;

import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity;

/**
 * Locks the account when its password has expired: the account stays logged in and keeps its
 * expiry state, so the new password can be sent over its session, but the user is taken to the
 * expired-password screen, which keeps them there until the password is changed.
 */
public final class AccountLockHandler {
    public static final TaggedLogger LOG = new TaggedLogger(AccountLockHandler.class);

    public final Context context;

    public AccountLockHandler(Context context) {
        this.context = context;
    }

    public void lockAccount(String reason) {
        LOG.info(reason);
        context.startActivity(new Intent(context, ChangeExpiredPasswordActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
