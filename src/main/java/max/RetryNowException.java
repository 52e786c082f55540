package max;

/**
 * The work should be retried at once rather than after the usual delay.
 */
public class RetryNowException extends VvmException {
    public RetryNowException() {
        super();
    }
}
