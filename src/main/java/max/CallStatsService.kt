package max

/**
 * Call statistics bookkeeping, a Koin single (see IdentityFactory). Login stamps the time of the
 * last call stats update here.
 */
class CallStatsService {
    /** Epoch milliseconds of the last call stats update. */
    @Volatile
    var lastUpdateTime = 0L
}
