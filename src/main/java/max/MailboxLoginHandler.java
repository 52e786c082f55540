package max;

/**
 * Logs in to a mailbox: one already stored (by row id) or a new one (by number). Implemented by
 * LoginManager.
 */
public interface MailboxLoginHandler {
    long applyMailboxId(Mailbox mailbox);

    void loginExisting(String uri, long mailboxRowId, String password, StatusListener callback);

    void loginNewMailbox(String uri, String number, String password, StatusListener callback);
}
