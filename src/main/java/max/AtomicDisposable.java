package max;

import io.reactivex.disposables.Disposable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the CancelAction; a null value means disposed.
 */
public final class AtomicDisposable extends AtomicReference<CancelAction> implements Disposable {

    public AtomicDisposable(CancelAction subscription) {
        super(subscription);
    }

    @Override
    public void dispose() {
        // getAndSet lets cancel run at most once, even with concurrent dispose calls.
        if (get() != null) {

            CancelAction current = getAndSet(null);
            if (current != null) {
                try {
                    current.cancel();
                } catch (Exception e) {

                    // Fatal errors are rethrown. Others go to the global handler, not the caller.
                    ErrorReporter.throwIfFatal(e);
                    GlobalErrorHandler.onError(e);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }
}
