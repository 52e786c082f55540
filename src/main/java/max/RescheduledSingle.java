package max;

import io.reactivex.SingleObserver;

/**
 * Single.f: the subscription to the source is made on the scheduler.
 */
public final class RescheduledSingle<T> extends Single<T> {
    public final Single<T> source;
    public final Scheduler scheduler;

    public RescheduledSingle(Single<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        scheduler.scheduleDirect(() -> source.subscribe(observer));
    }
}
