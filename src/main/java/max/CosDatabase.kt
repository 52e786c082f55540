package max

/**
 * The stored class of service. A reset puts back the defaults that apply before the server has
 * sent one.
 */
class CosDatabase(private val dao: CosSettingsDao) {

    fun reset(scope: String) {
        LOG.info("Reset class of service ($scope)")
        dao.saveBlocking(dao.getDefaultCos())
        // The next account's first class of service is then its initial one, not a change from this one's.
        org.koin.java.KoinJavaComponent.get(CosSettings::class.java).cachedCosLoaded = false
    }

    companion object {
        val LOG = TaggedLogger(CosDatabase::class.java)

        /** The only scope: the account's class of service. */
        const val DEFAULT_SCOPE = "default"
    }
}
