/*
 * Holds one Disposable in an atomic reference and is a Disposable itself: dispose and isDisposed
 * go through RxJava's DisposableHelper, which swaps in its disposed marker and disposes the value
 * it held.
 */
package max;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

public final class DisposableHolder extends AtomicReference<Disposable> implements Disposable {
    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

    public DisposableHolder() {
    }

    public DisposableHolder(Disposable disposable) {
        // lazySet stores the initial value without the full write fence that set would need.
        lazySet(disposable);
    }
}
