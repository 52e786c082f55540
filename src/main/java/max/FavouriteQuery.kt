package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Gives a screen the favourites store, to ask whether something is a favourite. */
class FavouriteQuery : KoinComponent {
    /** The Koin-held favourites store; its favouriteDao answers the queries. */
    fun database(): ConfigStore = get()
}
