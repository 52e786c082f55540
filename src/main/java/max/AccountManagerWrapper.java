package max;

import android.accounts.AccountManager;
import android.content.Context;

/** Holds the system AccountManager of the given context. */
public final class AccountManagerWrapper {
    public final AccountManager accountManager;

    public AccountManagerWrapper(Context context) {
        this.accountManager = AccountManager.get(context);
    }
}
