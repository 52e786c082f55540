/*
 * Resolves FavouriteDao from Koin on each execute call and returns the Single from getAll.
 */
package max

import io.reactivex.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Reads every stored favourite once.
 */
class GetFavouritesSingleUseCase : KoinComponent {
    fun execute(): Single<List<FavouriteEntity>> = get<FavouriteDao>().getAll()
}
