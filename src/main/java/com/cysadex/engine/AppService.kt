package com.cysadex.engine

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.provider.ContactsContract
import androidx.core.app.NotificationCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App
import max.AccountInterface
import max.AppContext
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import max.BrandingUtils
import max.CallManager
import max.CallStatusService
import max.CtdCallService
import max.CtdEventListener
import max.CallTaskListener
import max.ChatService
import max.CommPortalManager
import max.ContactsManager
import max.ContactsSyncTrigger
import max.CosFeatureGate
import max.CallListDao
import max.ServiceIntentHandler
import max.ImHelper
import max.ImIntentHandler
import max.MeetingController
import max.MeetingHandler
import max.MeetingSipCore
import max.MessageList
import max.NotificationChannelManager
import max.EngineNotification
import max.OverlayIntentHandler
import max.ImPresenceManager
import max.RatingNotifier
import max.LoginManager
import max.ServiceBinderInterface
import max.SipIntentService
import max.SipService
import max.TaggedLogger
import max.VoicemailHelper
import max.WorkItemManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The engine service. It builds the service-wide context (MeetingSipCore) and the handlers on its
 * threads, hands every intent it is started with to the handler for that action, and gives bound
 * clients the managers through its binder. It runs in the foreground with the ongoing
 * notification.
 */
class AppService : Service(), KoinComponent {

    lateinit var core: MeetingSipCore

    /** call.* and pjsip.* actions, on the SIP thread. */
    @JvmField
    var sipIntentHandler: SipIntentService? = null

    /** im.* actions, on the IM thread. */
    @JvmField
    var imIntentHandler: ImIntentHandler? = null

    /** meeting.* actions, on the meeting thread. */
    @JvmField
    var meetingHandler: MeetingHandler? = null

    /** Phone state and log-in/out for the call overlay, on the overlay thread. */
    @JvmField
    var overlayIntentHandler: OverlayIntentHandler? = null

    /** The ongoing notification the service runs in the foreground with. */
    var ongoingNotification: EngineNotification? = null

    private val binder = LocalBinder()

    private val engineEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sipIntentHandler?.sendIntent(intent, 0)
        }
    }

    /** Logs mailboxes in for the login screen; made on first use. */
    private val loginManager by lazy { LoginManager(core) }
    private val ctdCallService by lazy { CtdCallService(CtdEventListener(core)) }

    override fun onCreate() {
        super.onCreate()
        log.logLifecycle("AppService created")
        instance = this
        core = MeetingSipCore(this, get<CosFeatureGate>(), get<BrandingUtils>())
        // The app reaches the engine's context, account interface and message list through these.
        App.contactProvider = core
        App.serviceManager = core.accountInterface
        App.settingsStore = core.contactsHolder
        sipIntentHandler = SipIntentService(core)
        imIntentHandler = ImIntentHandler(core, get<ImHelper>())
        meetingHandler = MeetingHandler(core)
        overlayIntentHandler = OverlayIntentHandler(core)
        // The SIP engine reports its events as local broadcasts; the SIP handler acts on them.
        val engineEvents = IntentFilter()
        for (event in listOf("REG_STATE", "TRANS_CONNECTED", "TRANS_FAIL", "INCOMING_CALL", "CALL_STATE", "MEDIA_STATE")) {
            engineEvents.addAction("$PACKAGE.pjsip.$event")
        }
        core.appBroadcaster.registerReceiver(engineEventReceiver, engineEvents)

        // The controller refreshes the three notification states on the broadcasts it listens to.
        val controller = core.sdkService
        ongoingNotification = core.createNotificationState()
        controller.callNotification = ongoingNotification
        controller.vmNotification = core.createSecondaryNotificationState()
        controller.genericNotification = core.createTertiaryNotificationState()
        startInForeground()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService, the service must go to the foreground at once.
        startInForeground()
        if (intent == null) {
            log.info("onStartCommand restarted with no intent")
        } else {
            log.info("onStartCommand with action ${intent.action}")
            dispatch(intent, startId)
        }
        return START_STICKY
    }

    /**
     * Hands the intent to the handler (or handlers) for its action. Actions that concern more
     * than one part go to each of them.
     */
    private fun dispatch(intent: Intent, startId: Int) {
        val action = intent.action ?: return
        val targets = ArrayList<ServiceIntentHandler?>()
        when {
            action.startsWith("$PACKAGE.meeting.") -> targets.add(meetingHandler)
            action.startsWith("$PACKAGE.im.") || action == "android.intent.action.RESPOND_VIA_MESSAGE" ->
                targets.add(imIntentHandler)
            action == "android.net.conn.CONNECTIVITY_CHANGE" || action == Intent.ACTION_USER_PRESENT -> {
                targets.add(sipIntentHandler)
                targets.add(imIntentHandler)
            }
            action == "$PACKAGE.call.LOGGED_IN" -> {
                targets.add(sipIntentHandler)
                targets.add(overlayIntentHandler)
            }
            action == "$PACKAGE.call.LOGGED_OUT" || action == "android.intent.action.PHONE_STATE" ->
                targets.add(overlayIntentHandler)
            action.startsWith("$PACKAGE.call.") || action.startsWith("$PACKAGE.pjsip.")
                    || action == "$PACKAGE.AccRemoved" || action == Intent.ACTION_MEDIA_BUTTON ->
                targets.add(sipIntentHandler)
            // With the contacts permission the engine watches the device's contacts for changes.
            action == "contacts_permission_granted" -> contentResolver.registerContentObserver(
                ContactsContract.AUTHORITY_URI, false, core.sessionHolder.contactObserver)
            else -> log.info("No handler for action $action")
        }
        for (handler in targets) {
            handler?.sendIntent(intent, startId)
        }
    }

    /** Puts the service in the foreground with the ongoing notification. */
    private fun startInForeground() {
        NotificationChannelManager().createPersistentChannel(this)
        val state = ongoingNotification
        state?.refresh()
        val notification: Notification = state?.notification
            ?: NotificationCompat.Builder(this, "persistent_channel")
                .setSmallIcon(R.drawable.notify_icon_offline)
                .setContentTitle(getString(R.string.BRAND_NAME_LONG))
                .setOngoing(true)
                .build()
        startForeground(ONGOING_NOTIFICATION_ID, notification)
    }

    override fun onBind(intent: Intent): IBinder {
        log.info("onBind $intent")
        return binder
    }

    override fun onDestroy() {
        log.logLifecycle("AppService destroyed")
        core.appBroadcaster.unregisterReceiver(engineEventReceiver)
        contentResolver.unregisterContentObserver(core.sessionHolder.contactObserver)
        stopForeground(true)
        core.destroySipManager()
        core.sipHandlerThread.quitSafely()
        core.imHandlerThread.quitSafely()
        core.meetingHandlerThread.quitSafely()
        core.overlayHandlerThread.quitSafely()
        instance = null
        super.onDestroy()
    }

    /** The binder bound clients reach the engine's managers through. */
    inner class LocalBinder : Binder(), ServiceBinderInterface {
        override fun getAccountInterface(): AccountInterface = core.accountInterface

        override fun getAppContext(): AppContext = core

        override fun getLoginManager(): LoginManager = this@AppService.loginManager

        override fun getCallManager(): CallManager = get()

        override fun getCallStatusService(): CallStatusService = get()

        override fun getCallService(): CtdCallService = ctdCallService

        override fun getCallTaskListener(): CallTaskListener = get()

        override fun getFavouriteDao(): CallListDao = core.favouriteDao

        override fun getCommPortalManager(): CommPortalManager = get()

        override fun getMessageList(): MessageList = core.contactsHolder

        override fun getRatingNotifier(): RatingNotifier = core.getSyncProcessor()

        override fun getSipService(): SipService? = core.sipManager

        override fun getVoicemailHelper(): VoicemailHelper = ContactsSyncTrigger(core)

        override fun getWorkItemManager(): WorkItemManager = get()

        override fun getChatService(): ChatService? = core.getImProcessor()

        // Null until the meeting SDK is initialised: callers treat that as meetings unavailable.
        override fun getMeetingController(): MeetingController? = core.meetingProcessor

        override fun getContactsManager(): ContactsManager = get()

        override fun getPresenceManager(): ImPresenceManager? = core.imProcessor?.imPresenceManager
    }

    companion object {
        private const val PACKAGE = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241"

        /** The id of the ongoing notification. */
        const val ONGOING_NOTIFICATION_ID = 1

        @JvmField
        val log = TaggedLogger(AppService::class.java)

        /** The running service; null when it is not running. */
        @JvmField
        var instance: AppService? = null
    }
}
