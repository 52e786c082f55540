package max

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import us.zoom.sdk.ZoomSDK
import java.util.LinkedList
import java.util.Queue

open class ZoomSdkManager : KoinComponent {

    companion object : KoinComponent {
        private var instance: ZoomSdkManager? = null
        /**
         * Creates the manager on first call and returns the same one afterwards.
         */
        @JvmStatic
        fun getInstance(): ZoomSdkManager {
            if (instance == null) {
                instance = ZoomSdkManager()
            }
            return instance!!
        }

        @JvmField
        val LOG = TaggedLogger(ZoomSdkManager::class.java)
        /**
         * ensureLoggedIn throws MailboxException when logged out, which is reported as
         * ACCESSION_LOGGED_OUT; otherwise the callback is stored for later errors.
         */
        fun createAccount(
            account: AccountInterface,
            mailboxManager: MailboxManager,
            callback: LoginCallback
        ) {
            try {
                account.ensureLoggedIn()
                LOG.info("Making a request to create a new Zoom account")
                val entry = mailboxManager.workManager
                entry.pendingErrorCallback = callback
                entry.applyFlags(
                    67108864L,
                    false
                )
            } catch (loggedOut: MailboxException) {
                LOG.warn("Mailbox not logged in $loggedOut")
                callback.onResult(MeetingErrorType.ACCESSION_LOGGED_OUT)
            }
        }
    }

    private val appLazy = CoroutineScope(Dispatchers.Main)
    @JvmField
    val zoomSdkWrapper: ZoomSdkWrapper = ZoomSdkWrapper(ZoomSDK.getInstance())
    private var appConfig: AppConfig = AppConfig()
    @JvmField
    val engineLazy: Lazy<BrandingUtils> = inject()
    private val pendingQueue: Queue<AccountCallback> = LinkedList()

    fun loginWithToken(engineContext: AppContext) {
        // Nothing happens unless the gate allows it and a token is stored.
        if (get<CosFeatureGate>().isEmergencyAllowed()) {
            engineContext.accountInterface.webCollabToken?.let {
                LOG.info("Attempt Zoom SDK login with token")
                zoomSdkWrapper.zoomSdk.loginWithSSOToken(it)
            }
        }
    }

    /**
     * Resolving the injected value creates it; no SDK setup follows.
     */
    fun initialize(context: Context) {
        // Resolves the injected dependency; the SDK itself is not initialised
        engineLazy.value
        LOG.info("Ignore request to initialise SDK as it's not supported")
    }

    fun setSpeakerphone(enabled: Boolean) {
        // The !! throws if there is no in-meeting service.
        zoomSdkWrapper.getInMeetingService()!!.getInMeetingAudioController()
            .setLoudSpeakerStatus(enabled)
    }

    interface AccountCallback {
        fun onResult(error: MeetingErrorType)
        fun onLoggedIn()
    }

    data class AppConfig(
        var key: String? = null,
        var secret: String? = null,
        var domain: String? = null,
    )

    interface LoginCallback {
        fun onResult(error: MeetingErrorType)
        fun onError(message: String)
    }
}
