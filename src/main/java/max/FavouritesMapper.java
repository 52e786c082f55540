/*
 * Maps the contacts list's resumed flag to a stream of stored favourites: true subscribes to the
 * favourites table, and false gives a stream that completes at once with no rows.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.reactivestreams.Publisher;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * While the contacts list is resumed (true), follows the stored favourites; otherwise gives
 * nothing.
 */
public final class FavouritesMapper implements Function<Boolean, Publisher<List<FavouriteEntity>>> {
    public final ContactsListAdapter adapter;

    public FavouritesMapper(ContactsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Publisher<List<FavouriteEntity>> apply(Boolean resumed) {
        if (!resumed) {
            return Flowable.empty();
        }
        // The dao is looked up from the global Koin container on each call, not kept.
        return KoinJavaComponent.get(FavouriteDao.class).getAllFlowable();
    }
}
