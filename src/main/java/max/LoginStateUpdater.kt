package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Updates app state that depends on the login state.
 */
class LoginStateUpdater(
    private val cdapRepository: VoicemailPrefs
) : KoinComponent {

    val scope = CoroutineScope(Dispatchers.IO)

    suspend fun onLoggedIn() {

        // Make sure that the next call to get last update time will trigger reload
        cdapRepository.putLong(
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastCDAPUpdateTime",
            0L
        )

        val callStatsService = get<CallStatsService>()
        // Stores the login time in epoch milliseconds as the last call stats update.
        callStatsService.lastUpdateTime = System.currentTimeMillis()

        AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", true)
    }

    /** Fetches the CDAP service provider list; the result is broadcast as CdapRequestComplete. */
    suspend fun getListOfServiceProvidersFromServer(context: Context) {
        get<CdapListRequester>().run()
    }

    /** Downloads the selected service provider's branding; the result is broadcast as CdapRequestComplete. */
    suspend fun downloadBranding(context: Context) {
        CdapBrandingRequester(context, get<CdapListRequester>().client,
            LocalBroadcastManager.getInstance(context), cdapRepository).run()
    }

    companion object {
        private val LOG = TaggedLogger(LoginStateUpdater::class.java)
    }
}
