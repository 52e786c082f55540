/*
 * Wraps a source Single so that its success value or error reaches the downstream observer through
 * the given scheduler instead of on the source's thread. Subscribing happens on the caller's
 * thread, and the source's disposable is handed on unchanged.
 */
package max;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Single.c: the source's result is delivered to the observer through the scheduler.
 */
public final class ScheduledSingle<T> extends Single<T> {
    public final Single<T> source;
    public final Scheduler scheduler;

    public ScheduledSingle(Single<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            @Override
            public void onSuccess(final T value) {
                // Each outcome is posted as its own task on the scheduler.
                scheduler.scheduleDirect(() -> observer.onSuccess(value));
            }

            @Override
            public void onError(final Throwable e) {
                scheduler.scheduleDirect(() -> observer.onError(e));
            }
        });
    }
}
