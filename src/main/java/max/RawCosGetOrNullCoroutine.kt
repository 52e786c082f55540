package max

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal suspend fun RawCosGetOrNullCoroutine(repo: CosSettingsDao): CosOptions? {
    // Returns the item exactly as the DAO's source supplies it (null when no row is stored).
    return suspendCoroutineUninterceptedOrReturn { cont -> repo.source.fetchItems(cont) }
}
