package max;

/**
 * The expired session was dropped; the sync thread retries at once, which logs in again.
 */
public class SessionTerminatedException extends RetryNowException {
    public SessionTerminatedException() {
        super();
    }
}
