package max;

/** Thrown when the account of the mailbox asked for no longer exists. */
public final class AccountMissingException extends Exception {
    public AccountMissingException() {
        super("Account for mailbox no longer exists");
    }
}
