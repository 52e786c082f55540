/*
 * Holds one shared manager for the Zoom meeting SDK and the steps around it. initialize reads the
 * key, secret and domain from BrandingUtils and starts the SDK. When the SDK's listener fires, it
 * broadcasts an init intent on success and answers every callback waiting in pendingQueue.
 * loginWithToken signs in with the account's web collaboration token, and setSpeakerphone drives
 * the in-meeting audio. createAccount in the companion marks the mailbox work manager with a flag
 * and stores the callback for later error reports.
 */
package max

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKInitializeListener
import java.util.LinkedList
import java.util.Queue

open class ZoomSdkManager : KoinComponent {

    companion object : KoinComponent {
        private var instance: ZoomSdkManager? = null
        @JvmStatic
        fun getInstance(): ZoomSdkManager {
            // Created on the first call. Later calls return that same object.
            if (instance == null) {
                instance = ZoomSdkManager()
            }
            return instance!!
        }

        @JvmField
        val LOG = TaggedLogger(ZoomSdkManager::class.java)
        fun createAccount(
            account: AccountInterface,
            mailboxManager: MailboxManager,
            callback: LoginCallback
        ) {
            // If ensureLoggedIn throws MailboxException, no flags are applied and the callback
            // receives ACCESSION_LOGGED_OUT.
            try {
                account.ensureLoggedIn()
                LOG.info("Making a request to create a new Zoom account")
                val entry = mailboxManager.workManager
                // Stored before applyFlags, so the callback is already in place when the flagged
                // work reports an error.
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
        // No login is attempted when the gate is off or the token is null.
        if (get<CosFeatureGate>().isEmergencyAllowed()) {
            engineContext.accountInterface.webCollabToken?.let {
                LOG.info("Attempt Zoom SDK login with token")
                zoomSdkWrapper.zoomSdk.loginWithSSOToken(it)
            }
        }
    }

    /**
     * Sets the SDK up with the brand's app key, secret and domain. Once the SDK reports that it
     * is initialised, ZOOM_SDK_INIT is sent so that the engine builds its meeting processor, and
     * the callbacks queued meanwhile are answered.
     */
    fun initialize(context: Context) {
        val branding = engineLazy.value
        // Replaces the default AppConfig, whose fields are all null, with the values from
        // branding.
        appConfig = AppConfig(branding.getMeetingSdkKey(), branding.getMeetingSdkSecret(), branding.getMeetingSdkDomain())
        val appContext = context.applicationContext
        zoomSdkWrapper.zoomSdk.initialize(appContext, appConfig.key, appConfig.secret, appConfig.domain,
            ZoomSDKInitializeListener { errorCode, internalErrorCode ->
                if (errorCode == 0) {
                    LOG.info("Meeting SDK initialised")
                    appContext.sendBroadcast(Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.ZOOM_SDK_INIT")
                        .setPackage(appContext.packageName))
                } else {
                    LOG.info("Ignore request to initialise SDK as it's not supported ($errorCode/$internalErrorCode)")
                }
                // poll returns null once the queue is empty, which ends the loop. Example: with
                // errorCode 0 and no login, each waiting callback receives NOT_AUTHENTICATED.
                while (true) {
                    val callback = pendingQueue.poll() ?: break
                    when {
                        errorCode != 0 -> callback.onResult(MeetingErrorType.fromErrorCode(errorCode))
                        zoomSdkWrapper.zoomSdk.isLoggedIn -> callback.onLoggedIn()
                        else -> callback.onResult(MeetingErrorType.NOT_AUTHENTICATED)
                    }
                }
            })
    }

    fun setSpeakerphone(enabled: Boolean) {
        // The !! throws when the SDK has no in-meeting service.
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
