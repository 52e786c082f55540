package max

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Stores a new favourite. */
class FavouriteAdder : KoinComponent {
    /** Inserts the row on the io scheduler once subscribed. */
    fun add(favourite: FavouriteEntity): Completable =
        Completable.fromAction { get<ConfigStore>().favouriteDao.insert(favourite) }
            .subscribeOn(Schedulers.io())
}
