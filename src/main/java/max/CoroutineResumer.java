/*
 * Resumes a continuation with a result while honouring its dispatcher, the current thread's event
 * loop and job cancellation. A plain continuation is resumed directly. A dispatched one is handed
 * to its dispatcher, or queued on the event loop, or run inline. Run inline, it first checks for a
 * cancelled job and then drains the loop's queued tasks.
 */
package max;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.ResultKt;
import java.util.concurrent.CancellationException;

public final class CoroutineResumer {
    public static final Symbol REUSABLE_CLAIMED = new Symbol("REUSABLE_CLAIMED");
    public static final Symbol UNDEFINED = new Symbol("UNDEFINED");

    /**
     * Passes null as onCancellation when the default flag bit is set; otherwise passes the given handler.
     */
    public static void resumeCancellableWith$default(Continuation continuation, Object result, Function1 onCancellation, int flags) {
        // A flags value of 3 has bit 2 set, so the handler is dropped; a value of 1 keeps it.
        int mask = flags & 2;
        resumeCancellableWith(continuation, result, mask != 0 ? null : onCancellation);
    }

    public static final <T> void resumeCancellableWith(Continuation<? super T> continuation, Object result, Function1<? super Throwable, Unit> onCancellation) {
        if (!(continuation instanceof DispatchedContinuation)) {
            continuation.resumeWith(result);
            return;
        }
        DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
        // The state pairs the result with the cancellation handler, so that a later dispatch can
        // still run the handler.
        Object state = KoinApp.toState(result, onCancellation);
        // State and resume mode are stored before dispatching because the dispatched object itself
        // is what the dispatcher receives.
        if (dispatched.dispatcher.isDispatchNeeded(dispatched.getContext())) {
            dispatched._state = state;
            dispatched.resumeMode = 1;
            dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
            return;
        }
        ThreadBoundRegistry registry = ThreadBoundRegistry.INSTANCE;
        EventLoop eventLoop = ThreadBoundRegistry.getCurrent();
        // Once the loop's unconfined limit is reached, the continuation is queued instead of being
        // resumed on this stack.
        if (eventLoop.isUnconfinedLimitReached()) {
            dispatched._state = state;
            dispatched.resumeMode = 1;
            eventLoop.enqueueTask(dispatched);
            return;
        }
        // This use-count increment is matched by a decrement on both the normal path and the
        // rethrow path below.
        eventLoop.incrementUseCount(true);
        try {
            Job job = dispatched.getContext().get(Job.Key);
            boolean cancelled;
            // For an inactive job, any cancellation handler is run first, then the continuation
            // resumes with a failure carrying the job's cancellation exception, and the normal
            // resume is skipped.
            if (job != null && !job.isActive()) {
                CancellationException cause = job.getCancellationException();
                if (state instanceof CancellableResult) {
                    ((CancellableResult) state).onCancellation.invoke(cause);
                }
                dispatched.resumeWith(ResultKt.createFailure(cause));
                cancelled = true;
            } else {
                cancelled = false;
            }
            if (!cancelled) {
                CoroutineContext context = dispatched.getContext();
                // The thread context is swapped in only for the resume and restored in finally,
                // even when the resume throws.
                Object oldValue = ThreadContextUtils.updateThreadContext(context, dispatched.countOrElement);
                try {
                    dispatched.continuation.resumeWith(result);
                } finally {
                    ThreadContextUtils.restoreThreadContext(context, oldValue);
                }
            }
            // Runs every task queued on this loop, including any queued during the resume above.
            while (eventLoop.processNextTask()) {
            }
        } catch (Throwable th) {
            try {
                // If the handler itself throws, the use count is decremented before rethrowing, so
                // it stays balanced.
                dispatched.handleException(th, null);
            } catch (Throwable th2) {
                eventLoop.decrementUseCount(true);
                throw th2;
            }
        }
        eventLoop.decrementUseCount(true);
    }
}
