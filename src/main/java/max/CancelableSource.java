package max;

import kotlinx.coroutines.Job;

import java.util.concurrent.CancellationException;

/**
 * A cancellable job that also exposes the exception describing its cancellation.
 */
public interface CancelableSource extends Job {

    /**
     * Gets the cancellation exception.
     *
     * @return a cancellation exception.
     */
    CancellationException getCancellation();
}
