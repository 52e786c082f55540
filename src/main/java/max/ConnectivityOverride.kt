package max

/**
 * Debug override: while alwaysConnected is set, settings treat the network as connected whatever
 * its real state.
 */
object ConnectivityOverride {
    @JvmField
    var alwaysConnected: Boolean = false
}
