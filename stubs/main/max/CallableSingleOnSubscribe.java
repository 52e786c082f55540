// Stand-in for a piece of androidx.room:room-rxjava2, which the registry does not serve.
package max;

import java.util.concurrent.Callable;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Stand-in for the source behind room-rxjava2's RxRoom.createSingle (not served by the registry):
 * runs the query on subscription and emits its result, or the error it throws.
 */
public final class CallableSingleOnSubscribe<T> implements SingleOnSubscribe<T> {
    private final Callable<? extends T> callable;

    public CallableSingleOnSubscribe(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribe(SingleEmitter<T> emitter) {
        try {
            emitter.onSuccess(callable.call());
        } catch (Throwable e) {
            emitter.tryOnError(e);
        }
    }
}
