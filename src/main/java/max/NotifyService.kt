package max

import android.app.Notification
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.io.IOException

/**
 * The mailbox's sync notices: errors posted by the sync threads and work items, the
 * not-connected notice, the out-of-date client notice and each mailbox's registration state.
 * One instance is shared through Koin; OngoingNotificationHandler shows its current entry.
 */
class NotifyService : MailboxNotificationManager() {

    /** Set once the client is found to be out of date; null until then and after reset. */
    @JvmField
    var statusCallback: StatusCallback? = null

    /** The crash being reported, if any; error reports show its ID. */
    @JvmField
    var crashSession: CrashSession? = null

    /** A crash and the ID it is reported under. */
    class CrashSession(@JvmField val crashId: String?) {
        val hasCrashId: Boolean
            get() = !crashId.isNullOrEmpty()
    }

    /** The engine binding that FeatureGate checks before an action; null while none is bound. */
    @JvmField
    var binder: Binder? = null

    /** An engine binding; active while it is busy with something an action must not interrupt. */
    class Binder(@JvmField val service: NotifyService) {
        @JvmField
        var active = false

        fun isActive() = active
    }

    @JvmField
    val networkRepository: Lazy<NetworkRepository> = lazy { org.koin.core.context.GlobalContext.get().get<NetworkRepository>() }

    /** Notices are only raised between start() and stop(). */
    private var started = true

    private val mailboxStates = HashMap<String, MailboxState>()

    /** Out-of-date state, read under the owning service's lock. */
    class StatusCallback(@JvmField val outer: NotifyService) {
        @JvmField
        var outOfDate = false
    }

    /** An error notice for one mailbox. */
    open class ErrorNotice(mailboxNumber: String?, @JvmField val message: String?) : MailboxEntry(mailboxNumber) {
        override fun hasEasError(): Boolean = true

        override fun buildNotification(context: AppContext): Notification {
            return MailboxEntry.buildNotification(context, message, context.getString(R.string.notification_error_title),
                message, R.drawable.notify_icon_issue, false, createLaunchIntent(context, null, null),
                null, "persistent_channel")
        }
    }

    /** The server could not be reached. */
    class NotConnectedNotice(mailboxNumber: String?) : ErrorNotice(mailboxNumber, null) {
        override fun buildNotification(context: AppContext): Notification {
            val message = context.getString(R.string.ERROR_NETWORK_ERROR)
            return MailboxEntry.buildNotification(context, message, context.getString(R.string.ERROR_NETWORK_ERROR_TITLE),
                message, R.drawable.notify_icon_offline, false, createLaunchIntent(context, null, null),
                null, "persistent_channel")
        }
    }

    /** The client must be upgraded. */
    class UpgradeNotice(mailboxNumber: String?) : MailboxEntry(mailboxNumber) {
        override fun buildNotification(context: AppContext): Notification {
            val text = context.getString(R.string.notification_body_upgrade)
            return MailboxEntry.buildPersistentNotification(context, text, context.getString(R.string.ERROR_UPGRADE_REQUIRED),
                text, R.drawable.notify_icon_issue, true, createLaunchIntent(context, null, null), null)
        }
    }

    /** Registration state of one mailbox. */
    class MailboxState(mailboxNumber: String) : MailboxEntry(mailboxNumber) {
        @JvmField
        var registrationFailed = false

        /** Set while the chat (IM) session is failing and reconnecting. */
        @JvmField
        var inError = false

        override fun buildNotification(context: AppContext): Notification {
            val state = NotificationState.FAILED
            return MailboxEntry.buildPersistentNotification(context, context.getString(state.textId), state.getTitle(context),
                if (state.tickerId == -1) null else context.getString(state.tickerId), R.drawable.notify_icon_offline, true,
                createLaunchIntent(context, null, null), null)
        }
    }

    /** Lets notices be raised again, after login. */
    @Synchronized
    fun start() {
        started = true
    }

    /** No further notices are raised until start(), at logout. */
    @Synchronized
    fun stop() {
        started = false
    }

    /** Forgets every notice and state, at logout. */
    fun reset() {
        clear()
    }

    /** Forgets every notice and state without broadcasting. */
    @Synchronized
    fun clear() {
        statusCallback = null
        mailboxStates.clear()
        clearMailboxes()
    }

    @Synchronized
    fun postError(mailboxKey: String?, message: String?) {
        if (started) {
            setMailbox(ErrorNotice(mailboxKey, message))
        }
    }

    fun postException(mailboxKey: String?, e: Throwable) {
        postError(mailboxKey, e.message ?: e.toString())
    }

    /** An IOException means the server could not be reached; anything else is an error notice. */
    @Synchronized
    fun notifyError(mailboxKey: String?, e: Exception) {
        if (!started) {
            return
        }
        if (e is IOException) {
            setMailbox(NotConnectedNotice(mailboxKey))
        } else {
            postException(mailboxKey, e)
        }
    }

    fun reportTimeout(mailboxKey: String?, e: IOException) {
        notifyError(mailboxKey, e)
    }

    /** Removes an error notice, leaving other notices. */
    @Synchronized
    fun clearErrors() {
        val entry = getMailbox()
        if (entry is ErrorNotice && entry !is NotConnectedNotice) {
            clearActiveMailbox()
        }
    }

    /**
     * Clears the chosen kinds of error: the error notice, the not-connected notice, and each
     * mailbox's registration and chat failure flags. A shown mailbox state left with no failure
     * is removed.
     */
    @Synchronized
    fun clearErrors(errorNotice: Boolean, notConnected: Boolean, registrationFailed: Boolean, imError: Boolean) {
        if (errorNotice) {
            clearErrors()
        }
        if (notConnected) {
            clearNotConnectedError()
        }
        for (state in mailboxStates.values) {
            if (registrationFailed) {
                state.registrationFailed = false
            }
            if (imError) {
                state.inError = false
            }
        }
        val entry = getMailbox()
        if (entry is MailboxState && !entry.registrationFailed && !entry.inError) {
            clearActiveMailbox()
        }
    }

    @Synchronized
    fun clearNotConnectedError() {
        if (getMailbox() is NotConnectedNotice) {
            clearActiveMailbox()
        }
    }

    @Synchronized
    fun notifyUpgradeRequired(mailboxKey: String?) {
        val callback = statusCallback ?: StatusCallback(this).also { statusCallback = it }
        callback.outOfDate = true
        setMailbox(UpgradeNotice(mailboxKey))
    }

    fun showUpgradeNotification(number: String) {
        notifyUpgradeRequired(number)
    }

    @Synchronized
    fun getMailboxState(mailboxNumber: String): MailboxState {
        return mailboxStates.getOrPut(mailboxNumber) { MailboxState(mailboxNumber) }
    }

    @Synchronized
    fun showMailboxState(state: MailboxState) {
        if (started) {
            setMailbox(state)
        }
    }

    /** Broadcasts the current notice again so it is shown with fresh state. */
    @Synchronized
    fun refreshNotifications() {
        val entry = getMailbox()
        if (entry != null) {
            notificationService.sendBroadcast(entry.createIntent())
        }
    }
}
