package max;

import android.app.Activity;

/**
 * The mailbox an activity works on cannot be used (logged out, account gone ...). Each kind
 * shows the user the right screen through handle.
 */
public abstract class MailboxException extends Exception {
    public static final TaggedLogger LOG = new TaggedLogger(MailboxException.class);

    public abstract void handle(Activity activity);
}
