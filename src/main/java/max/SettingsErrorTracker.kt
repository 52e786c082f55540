package max

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * What stops a settings change from reaching the server now: the network error (a string
 * resource) while there is no connection, otherwise null.
 */
class SettingsErrorTracker(private val network: NetworkRepository) {
    val currentError: Int?
        get() = if (ConnectivityOverride.alwaysConnected || network.isConnected()) null else R.string.ERROR_NETWORK_ERROR
}
