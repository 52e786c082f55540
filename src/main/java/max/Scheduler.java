/*
 * Runs Runnables once, after a delay, or periodically, on workers that subclasses supply through
 * createWorker. The scheduler-level methods create a fresh worker for each call and wrap the task,
 * so that disposing the returned handle, or a one-shot task finishing, disposes that worker.
 * Worker2.schedulePeriodically builds repeating schedules on top of one-shot scheduling. A
 * PeriodicTask reschedules itself after each run on a fixed-rate grid, and resets that grid when
 * the wall clock jumps beyond driftToleranceNanos.
 */
package max;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.internal.util.ExceptionHelper;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class Scheduler {

    /**
     * Read once at class load from the system property, given in minutes. The default of 15 gives
     * 900,000,000,000 ns.
     */
    public static final long driftToleranceNanos = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L));

    public Disposable scheduleDirect(Runnable run) {
        return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }

    public abstract Worker2 createWorker();

    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        final Worker2 w = createWorker();

        Objects.requireNonNull(run, "run is null");

        // The returned ScheduledRunnable is also the handle, so disposing it disposes the worker
        // created above.
        ScheduledRunnable task = new ScheduledRunnable(run, w);

        w.schedule(task, delay, unit);

        return task;
    }

    public Disposable schedulePeriodically(Runnable run, long initialDelay, long period, TimeUnit unit) {
        final Worker2 w = createWorker();

        Objects.requireNonNull(run, "run is null");

        DisposableRunnable decoratedRun = new DisposableRunnable(run, w);

        Disposable d = w.schedulePeriodically(decoratedRun, initialDelay, period, unit);
        // A worker that returns EmptyDisposable.INSTANCE has rejected the task, and that sentinel
        // is passed back to the caller unchanged.
        if (d == EmptyDisposable.INSTANCE) {
            return d;
        }
        return decoratedRun;
    }

    public static abstract class Worker2 implements Disposable {

        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

        public long now(TimeUnit unit) {
            // Based on System.currentTimeMillis, so the value follows wall-clock changes, which is
            // what PeriodicTask's drift check responds to.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public Disposable scheduleDirect(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        public Disposable schedulePeriodically(final Runnable run,
                                               final long initialDelay,
                                               final long period,
                                               final TimeUnit unit) {

            final SequentialDisposable first = new SequentialDisposable();

            // periodic initially points at first, which receives the initial schedule's handle.
            // Each later PeriodicTask run swaps periodic's content for its next schedule, so
            // disposing the returned periodic cancels whichever tick is pending.
            final SequentialDisposable periodic = new SequentialDisposable(first);

            final long periodInNanoseconds = unit.toNanos(period);

            final long firstNowNanoseconds = now(TimeUnit.NANOSECONDS);
            final long firstStartInNanoseconds = firstNowNanoseconds + unit.toNanos(initialDelay);

            PeriodicTask state = new PeriodicTask(firstStartInNanoseconds, run, firstNowNanoseconds, periodic, periodInNanoseconds);

            Disposable d = schedule(state, initialDelay, unit);
            if (d == EmptyDisposable.INSTANCE) {
                return d;
            }

            DisposableHelper.replace(first, d);

            return periodic;
        }

        public final class PeriodicTask implements Runnable {

            public final Runnable delegate;
            public final SequentialDisposable resource;
            public final long periodNanos;

            public long count;
            public long lastNowNanos;
            public long startInNanos;

            public PeriodicTask(long firstStartInNanos,
                                Runnable delegate,
                                long firstNowNanos,
                                SequentialDisposable resource,
                                long periodNanos) {
                this.delegate = delegate;
                this.resource = resource;
                this.periodNanos = periodNanos;
                this.lastNowNanos = firstNowNanos;
                this.startInNanos = firstStartInNanos;
            }

            @Override
            public void run() {
                delegate.run();

                if (!resource.isDisposed()) {
                    long nextTick;

                    long nowNanoseconds = now(TimeUnit.NANOSECONDS);

                    // Stay on the fixed-rate grid unless the clock moved beyond the drift tolerance
                    if (nowNanoseconds + driftToleranceNanos >= lastNowNanos
                            && nowNanoseconds < lastNowNanos + periodNanos + driftToleranceNanos) {
                        // On the grid: with startInNanos 1000, period 100 and count 0, the next
                        // tick is 1100, and if now is 1010 the delay is 90.
                        nextTick = startInNanos + (++count * periodNanos);
                    } else {
                        // Outside tolerance, the clock went back by more than the tolerance or
                        // forward by at least a period plus the tolerance, so the next tick is one
                        // period from now.
                        nextTick = nowNanoseconds + periodNanos;

                        // startInNanos is moved so that startInNanos plus count times period
                        // equals nextTick, keeping later ticks on the new grid.
                        startInNanos = nextTick - (periodNanos * (++count));
                    }

                    lastNowNanos = nowNanoseconds;

                    // The delay is negative when this run finished after nextTick.
                    long delay = nextTick - (nowNanoseconds);
                    DisposableHelper.replace(resource, schedule(this, delay, TimeUnit.NANOSECONDS));
                }
            }
        }
    }

    public static final class ScheduledRunnable implements Disposable, Runnable {

        public final Runnable delegate;

        public final Worker2 worker;

        public Thread runner;

        public ScheduledRunnable(Runnable delegate, Worker2 worker) {
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void run() {
            // runner lets dispose tell whether it was called from inside this task's own run.
            runner = Thread.currentThread();
            try {
                delegate.run();
            } finally {
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            // When called from its own thread on an ExecutorWorker, dispose marks the worker
            // disposed and shuts down its executor directly, returning early if it is already
            // disposed. Any other caller goes through worker.dispose.
            if (runner == Thread.currentThread() && worker instanceof ExecutorWorker) {
                ExecutorWorker es = (ExecutorWorker) worker;
                if (es.disposed) {
                    return;
                }
                es.disposed = true;
                es.executor.shutdown();
            } else {
                worker.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return worker.isDisposed();
        }
    }

    public static final class DisposableRunnable implements Disposable, Runnable {

        public final Runnable delegate;

        public final Worker2 worker;

        public volatile boolean disposed;

        public DisposableRunnable(Runnable delegate, Worker2 worker) {
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void run() {
            // The volatile disposed flag stops later periodic runs from invoking the delegate,
            // even if the worker still fires them.
            if (!disposed) {
                try {
                    delegate.run();
                } catch (Throwable e) {

                    // A throwing delegate disposes the worker, which ends the periodic schedule,
                    // and the error is rethrown via ExceptionHelper.wrapOrThrow.
                    ErrorReporter.throwIfFatal(e);
                    worker.dispose();
                    throw ExceptionHelper.wrapOrThrow(e);
                }
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            worker.dispose();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
