package max;

/**
 * The PIN, password or token was refused.
 */
public class BadCredentialsException extends VvmException {
    public BadCredentialsException() {
        super();
    }
}
