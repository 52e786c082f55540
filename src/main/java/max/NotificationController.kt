package max

import org.koin.core.component.KoinComponent

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import com.cysadex.pjsip.PJSUA

/**
 * Listens for local broadcasts about mailboxes, call state and registration, and refreshes the
 * three notification states it holds.
 */
internal class NotificationController(private val context: AppContext) : KoinComponent {

    /**
     * Throws during construction if the NotificationManager service is not available.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(NotificationManager::class.java)!!

    var callNotification: EngineNotification? = null
    var vmNotification: EngineNotification? = null
    var genericNotification: EngineNotification? = null

    @JvmField
    var statusHandler: StatusHandler? = null

    /**
     * Because the filter declares a data scheme and authority, only intents whose data URI matches
     * MailboxUris.BASE_URI are delivered; intents with no data do not match.
     */
    private val mailboxReceiver = object : LocalBroadcastReceiver() {
        override fun getIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED")
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGES_CHANGED")
            val uri = MailboxUris.BASE_URI
            addDataScheme(uri.scheme)
            addDataAuthority(uri.authority, null)
        }

        override fun onReceive(context: Context, intent: Intent) {
            LOG.log("onReceive $intent", 3)
            // Mailbox and message changes refresh only the call notification.
            refreshNotification(callNotification)
        }
    }

    private val destroyReceiver = object : ReceiverHandle() {
        override fun getIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DESTROY_CALL_NOTIFICATION")
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DESTROY_VM_NOTIFICATION")
        }

        override fun onReceive(receivedContext: Context, intent: Intent) {
            LOG.log("onReceive $intent", 3)
            // The constant is compared first, so a null action just matches neither branch.
            if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DESTROY_CALL_NOTIFICATION" == intent.action) {
                // The user has pressed 'clear'
                LOG.logUser("Pressed clear for call notification")
                getKoin().get<CallLogService>().clearCallLog()
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DESTROY_VM_NOTIFICATION" == intent.action) {
                // The user has cleared the VM notification, clean them
                LOG.logUser("Pressed clear for vm notification")
                context.sdkService.clearAllNotifications()
            }
        }
    }

    private val callStatusReceiver = object : LocalBroadcastReceiver() {
        override fun getIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_STATUS")
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST")
            addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE")
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Intents with no action are ignored.
            val action = intent.action ?: return
            when (action) {
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_STATUS" -> {
                    LOG.info("Global call state changed")
                    // Throws ClassCastException below if any element is not a CallStatus.
                    val callStatuses = intent.getParcelableArrayExtra("CallStatus")
                    // The single connected call, or null if there is none or more than one
                    var connectedCall: CallStatus? = null
                    // Two or more CONNECTED entries give null, so [CONNECTED, CONNECTED] yields no
                    // connected call, while one CONNECTED entry among other states yields that
                    // entry.
                    if (callStatuses != null) {
                        connectedCall = run {
                            var firstConnected: CallStatus? = null
                            for (parcelable in callStatuses) {
                                val callStatus = parcelable as CallStatus
                                if (callStatus.callState == CallState.CONNECTED) {
                                    if (firstConnected != null) {
                                        CallStatus.LOG.info("Multiple connected calls")
                                        return@run null
                                    }
                                    CallStatus.LOG.info("Found first connected call")
                                    firstConnected = callStatus
                                }
                            }
                            firstConnected
                        }
                    }
                    // statusHandler must be set before these broadcasts arrive; otherwise this
                    // throws.
                    statusHandler!!.callStatus = connectedCall
                    statusHandler!!.refresh()
                }
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE" -> {
                    // A missing extra reads as -1 and logs as UNKNOWN(-1).
                    val state = intent.getIntExtra("CALL_STATE", -1)
                    val stateName = when (state) {
                        100 -> "LOCAL_HANGUP"
                        0 -> "NULL"
                        1 -> "CALLING"
                        2 -> "INCOMING"
                        3 -> "EARLY"
                        4 -> "CONNECTING"
                        5 -> "CONFIRMED"
                        6 -> "DISCONNECTED"
                        else -> "UNKNOWN($state)"
                    }
                    LOG.info("Call state changed: $stateName")
                    when {
                        // The observer might be left in such a way that it still has runnables left to
                        // execute that tidy up the call screen. If so, don't alter the state in
                        // any way; remove the runnables and wait until the next callback to due
                        // any refreshing.
                        PJSUA.isActiveCall() -> statusHandler!!.refresh()
                        else -> {
                            // Removes every pending callback on the old handler before replacing
                            // it. Several non-active states arriving within one second therefore
                            // produce a single StatusRunnable, run 1000 ms after the last one.
                            statusHandler!!.handler?.removeCallbacksAndMessages(null)
                            // The new Handler is bound to the Looper of the thread receiving the
                            // broadcast.
                            statusHandler!!.handler = Handler()
                            statusHandler!!.handler!!.postDelayed(StatusRunnable(statusHandler!!), 1000L)
                        }
                    }
                }
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST" -> {
                    LOG.info("Generic notification broadcast intent")
                    val registrationRepository = getKoin().get<RegistrationRepository>()
                    val mailboxRegistrationStatus =
                            registrationRepository.activeMailbox as? RegistrationRepository.Entry
                    // When the mailbox entry is not a RegistrationRepository.Entry, the registration update
                    // is skipped, but the generic and VM notifications below are still refreshed.
                    mailboxRegistrationStatus?.run {
                        val state = mailboxRegistrationStatus.getState()
                        LOG.log("Registration state change, now $state", 3)
                        val registered = state == NotificationState.ACTIVE
                        statusHandler!!.registered = registered
                        statusHandler!!.refresh()
                    }
                    refreshNotification(genericNotification)
                    refreshNotification(vmNotification)
                }
            }
        }
    }

    init {
        statusHandler = StatusHandler(this)
        mailboxReceiver.register()
        destroyReceiver.register(context)
        callStatusReceiver.register()
    }

    /**
     * Throws if statusHandler or any of the three notification states is still null.
     */
    fun clearAllNotifications() {
        LOG.info("Clear all notifications")
        // First clear the counters in the providers - else they'll hang around
        arrayOf(
                getKoin().get<NotifyService>(),
                getKoin().get<ChatNotificationManager>(),
                getKoin().get<FileTransferNotifier>(),
                getKoin().get<MeetingNotifier>(),
                getKoin().get<CallLogService>(),
                getKoin().get<InviteNotifier>(),
                getKoin().get<PpsAuthReporter>(),
                getKoin().get<RegistrationRepository>(),
                getKoin().get<MailboxProfileSender>(),
                ).forEach {
            it.clearMailboxes()
        }

        statusHandler!!.clear()
        // The system notifications are cancelled only after the providers and status handler have
        // been cleared.
        notificationManager.cancel(callNotification!!.channelKind.id)
        notificationManager.cancel(vmNotification!!.channelKind.id)
        notificationManager.cancel(genericNotification!!.channelKind.id)
    }

    /**
     * Update the given notification with the latest data from the
     * app's state
     * @param ri, the notification to update
     */
    fun refreshNotification(ri: EngineNotification?) {
        // A null state is ignored, for example when the notification was never created.
        if (ri == null) {
            return
        }
        val task: NotificationStateTask = NotificationStateTask(ri, this)
        // The task swap happens under ri.lock, so concurrent refreshes leave exactly one current
        // task. cancel(false) does not interrupt a task that is already running.
        synchronized(ri.lock) {
            // If there is an existing refresh task running then
            // cancel it (so it won't do any refreshing). Replace
            // it with the new task.
            ri.task?.cancel(false)
            ri.task = task
        }
        // The task is started outside the lock. Because it is already stored in ri.task, a later
        // refresh can cancel it.
        task.execute()
    }

    companion object {
        val LOG = TaggedLogger(NotificationController::class.java)
    }
}
