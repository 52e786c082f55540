package max;

import java.util.concurrent.CancellationException;

/**
 * A cancellable job that also exposes the exception describing its cancellation.
 */
public interface CancelableSource extends CancellableJob {

    /**
     * Gets the cancellation exception.
     *
     * @return a cancellation exception.
     */
    CancellationException getCancellation();
}
