// Stand-in for a piece of androidx.room:room-rxjava2, which the registry does not serve.
package max;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

/**
 * Stand-in for the mapper in room-rxjava2's RxRoom.createFlowable (not served by the registry): maps
 * each invalidation signal to the same query Maybe, so every signal runs the query once more.
 */
public final class MaybeSourceFunction implements Function<Object, MaybeSource<Object>> {
    private final Maybe<Object> maybe;

    public MaybeSourceFunction(Maybe<Object> maybe) {
        this.maybe = maybe;
    }

    @Override
    public MaybeSource<Object> apply(Object signal) {
        return maybe;
    }
}
