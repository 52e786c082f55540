package max;

/**
 * The work could not be done now; the sync thread records a failure and tries again later.
 */
public class TryLaterException extends VvmException {
    public TryLaterException() {
        super();
    }
}
