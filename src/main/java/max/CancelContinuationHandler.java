/*
 * Job cancellation handler that cancels a suspended cancellable continuation when its parent job
 * is cancelled.
 */
package max;

import kotlin.Unit;
import java.util.concurrent.CancellationException;

public final class CancelContinuationHandler extends CancellingNode<Job> {
    public final CancellableContinuationImpl<?> continuation;

    /**
     * Function1 bridge: casts the argument to the typed invoke and returns Unit.
     */
    @Override
    public Object invoke(Object obj) {
        invoke((Throwable) obj);
        return Unit.INSTANCE;
    }

    public CancelContinuationHandler(Job job, CancellableContinuationImpl<?> cancellableContinuation) {
        super(job);
        this.continuation = cancellableContinuation;
    }

    /**
     * Ignores the passed throwable and takes the cause from the job instead. In resume mode 2, a
     * DispatchedContinuation delegate may postpone the cancellation; only when it does not is the
     * continuation cancelled directly and detached from the job.
     */
    @Override
    public void invoke(Throwable th) {
        CancellableContinuationImpl<?> continuation = this.continuation;
        Job job = this.job;
        CancellationException cause = job.getCancellationException();
        boolean postponed = false;
        // A reusable continuation may hand the cancellation on to its dispatched continuation.
        if (continuation.resumeMode == 2) {
            Continuation<?> delegate = continuation.delegate;
            DispatchedContinuation dispatched = (DispatchedContinuation) (!(delegate instanceof DispatchedContinuation) ? null : delegate);
            if (dispatched != null) {
                postponed = dispatched.postponeCancellation(cause);
            }
        }
        if (!postponed) {
            continuation.cancel(cause);
            continuation.detachChildIfNonResuable();
        }
    }
}
