package max;

/**
 * The server has blocked the account; the sync thread stops.
 */
public class AccountBlockedException extends VvmException {
    public AccountBlockedException() {
        super();
    }
}
