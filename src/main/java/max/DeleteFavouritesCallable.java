package max;

import kotlin.Unit;
import java.util.concurrent.Callable;

/** Removes every favourite from the store; run off the main thread through Completable.fromCallable. */
public final class DeleteFavouritesCallable implements Callable<Object> {
    public final ConfigStore store;

    public DeleteFavouritesCallable(ConfigStore store) {
        this.store = store;
    }

    @Override
    public Object call() {
        store.deleteAll();
        return Unit.INSTANCE;
    }
}
