/*
 * Each task goes straight to the executor, and the returned Disposable wraps that task's Future.
 * Once the worker is disposed, or once the executor refuses work, schedule hands back
 * EmptyDisposable and the task never runs.
 */
package max;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A Scheduler worker that runs its tasks on its own single-thread executor; disposing it shuts
 * the executor down.
 */
public class ExecutorWorker extends Scheduler.Worker2 {

    public final ScheduledExecutorService executor;

    public volatile boolean disposed;

    public ExecutorWorker() {
        this(Executors.newSingleThreadScheduledExecutor());
    }

    public ExecutorWorker(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }
        final Future<?> f;
        try {
            // A zero or negative delay submits the task at once; any positive delay is scheduled
            // in the given unit.
            f = delay <= 0L ? executor.submit(run) : executor.schedule(run, delay, unit);
        } catch (RejectedExecutionException e) {
            return EmptyDisposable.INSTANCE;
        }
        return new Disposable() {
            @Override
            public void dispose() {
                // true interrupts the task if it is already running.
                f.cancel(true);
            }

            @Override
            public boolean isDisposed() {
                // Also true after the task simply finished, not only after dispose.
                return f.isDone();
            }
        };
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            // shutdownNow interrupts running tasks and drops queued ones, so pending schedules
            // never run.
            executor.shutdownNow();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
