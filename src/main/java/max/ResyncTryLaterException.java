package max;

/**
 * A try-later failure after which a resync is also queued.
 */
public class ResyncTryLaterException extends TryLaterException {
    public ResyncTryLaterException() {
        super();
    }
}
