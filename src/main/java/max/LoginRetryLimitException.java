package max;

/**
 * Login was refused because too many attempts were made.
 */
public class LoginRetryLimitException extends VvmException {
    public LoginRetryLimitException() {
        super();
    }
}
