package max;

import android.content.Context;

/**
 * What every CommPortal service-indication (SI) subscriber of one mailbox is built with: the
 * engine context and the mailbox number the requests are made for.
 */
public final class CommandContext {
    public final Context context;
    public final String mailboxNumber;

    public CommandContext(Context context, String mailboxNumber) {
        this.context = context;
        this.mailboxNumber = mailboxNumber;
    }

    public Context getContext() {
        return context;
    }

    public String getMailboxNumber() {
        return mailboxNumber;
    }
}
