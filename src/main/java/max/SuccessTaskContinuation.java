/*
 * Links a success continuation to the dependent task it produces. When the source task completes,
 * onComplete hands it to a ContinuationRunnable on the executor. The other three callbacks copy a
 * cancellation, an exception or a result onto the dependent task.
 */
package max;

import java.util.concurrent.Executor;

public final class SuccessTaskContinuation<TResult, TContinuationResult> implements CanceledListener, FailureListener, SuccessListener<TContinuationResult>, CompleteListener<TResult> {
    public final Executor executor;
    public final SuccessContinuation<TResult, Task<TContinuationResult>> continuation;
    public final TaskImpl<TContinuationResult> task;

    public SuccessTaskContinuation(Executor executor, SuccessContinuation<TResult, Task<TContinuationResult>> continuation, TaskImpl<TContinuationResult> task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void onComplete(Task<TResult> completedTask) {
        // The continuation runs on the executor, not on the thread that reports completion.
        this.executor.execute(new ContinuationRunnable(this, completedTask));
    }

    @Override
    public final void onCanceled() {
        this.task.setCanceled();
    }

    @Override
    public final void onFailure(Exception exc) {
        this.task.setException(exc);
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.task.setResult(result);
    }
}
