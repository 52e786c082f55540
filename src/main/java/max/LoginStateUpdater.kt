package max

import org.koin.core.component.KoinComponent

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

        AppPrefs.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", false)
    }

    companion object {
        private val LOG = TaggedLogger(LoginStateUpdater::class.java)
    }
}
