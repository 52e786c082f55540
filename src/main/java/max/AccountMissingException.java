package max;

import android.app.Activity;

/**
 * Thrown when the account of the mailbox asked for no longer exists: a MailboxException, handled
 * as AccountMissingHandler handles a deleted account.
 */
public final class AccountMissingException extends MailboxException {
    @Override
    public void handle(Activity activity) {
        new AccountMissingHandler().handle(activity);
    }
}
