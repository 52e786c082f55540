package max;

/**
 * What a service instance of a mailbox works with: the app context and the mailbox number.
 */
public final class CommandContext {
    public final AppContext context;
    public final String mailboxNumber;

    public CommandContext(AppContext context, String mailboxNumber) {
        this.context = context;
        this.mailboxNumber = mailboxNumber;
    }
}
