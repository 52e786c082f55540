package max

internal suspend fun RawCosGetOrNullCoroutine(repo: CosSettingsDao): List<DbCosSettings> {
    // Returns the items exactly as the DAO's source supplies them.
    return repo.source.fetchItems()
}
