package max

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Removes a group contact from the favourites. */
class FavouriteRemover : KoinComponent {
    /** Deletes the group contact's favourite row on the io scheduler once subscribed. */
    fun remove(groupContactId: Long): Completable =
        Completable.fromAction { get<ConfigStore>().favouriteDao.deleteByGroupId(groupContactId) }
            .subscribeOn(Schedulers.io())
}
