/*
 * Keeps the one upstream Disposable of an RxJava Observer in an atomic reference. onSubscribe
 * stores it once, and after that dispose and isDisposed work on that same reference for every
 * subclass.
 */
package max;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract {@link Observer} that manages an upstream {@link Disposable}.
 *
 * @param <T> the value type
 */
public abstract class AbstractObserver<T> implements Observer<T>, Disposable {

    /**
     * Holds null before onSubscribe, then the upstream, and DisposableHelper's DISPOSED marker
     * after dispose.
     */
    public final AtomicReference<Disposable> disposable = new AtomicReference<>();

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposable);
    }

    @Override
    public final boolean isDisposed() {
        return disposable.get() == (DisposableHelper.DISPOSED);
    }

    @Override
    public final void onSubscribe(Disposable s) {
        Class<?> type = getClass();
        Objects.requireNonNull(s, "next is null");
        // The swap succeeds only while nothing is stored yet. A later upstream is disposed at
        // once, and it is reported with the subclass type only when a real upstream was already
        // held, not the DISPOSED marker.
        if (
                !disposable.compareAndSet(null, s)) {
            s.dispose();
            if (disposable.get() != DisposableHelper.DISPOSED) {
                ErrorReporter
                        .report(type);
            }
        }
    }

}
