/*
 * Adapts a Cancellable to the RxJava Disposable contract, using an atomic reference so that cancel
 * runs at most once and a null reference marks the disposed state. An instance built with null
 * starts out disposed.
 */
package max;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the Cancellable; a null value means disposed.
 */
public final class AtomicDisposable extends AtomicReference<Cancellable> implements Disposable {

    public AtomicDisposable(Cancellable subscription) {
        super(subscription);
    }

    @Override
    public void dispose() {
        if (get() != null) {

            // getAndSet hands the Cancellable to only one of several racing callers.
            Cancellable current = getAndSet(null);
            if (current != null) {
                try {
                    current.cancel();
                } catch (Exception e) {

                    ErrorReporter.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }
}
