package max

import android.app.Notification
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Holds the sign-in request raised when a mailbox's credentials stop working, and shows it as the
 * mailbox's notification until the user signs in again.
 */
class PpsAuthReporter : MailboxNotificationManager() {

    /** Why the credentials were found not to work. */
    enum class Reason {
        PAT_LOST,
        PAT_MISSING,
        PJSIP_AUTH_ERROR,
        PPS_AUTH_ERROR,
        UNKNOWN_MAILBOX
    }

    /** The outcome of the last report, as read by the login screen. */
    interface Status {
        val blocked: Boolean
    }

    /** A sign-in request for one mailbox. */
    inner class Event(
        mailboxNumber: String,
        @JvmField val immediateFailure: Boolean,
        @JvmField val reason: Reason
    ) : MailboxEntry(mailboxNumber), Status {
        @JvmField
        var accountBlocked = false

        override val blocked: Boolean
            get() = accountBlocked

        override fun buildNotification(context: AppContext): Notification {
            val state = NotificationState.NO_ACCOUNT
            val text = context.getString(if (accountBlocked) R.string.ERROR_ACCOUNT_BLOCKED else state.textId)
            val ticker = if (state.tickerId == -1) null else context.getString(state.tickerId)
            return MailboxEntry.buildPersistentNotification(context, text, state.getTitle(context), ticker, state.iconId, true,
                MailboxEntry.createLaunchIntent(context, null, null), null)
        }

        override fun toString(): String = "PpsAuthReporter.Event [mailboxNumber=$mailboxNumber, reason=$reason, blocked=$accountBlocked]"
    }

    /** The last event reported since the last login or clear; null if none. */
    @Volatile
    var lastStatus: Status? = null
        private set

    /** The pending sign-in request, or null when none is pending. */
    val mailboxEntry: MailboxEntry?
        get() = getMailbox()

    /** Raises the event as the mailbox's sign-in request. */
    @Synchronized
    fun report(event: Event) {
        LOG.info("Auth failure reported: $event")
        lastStatus = event
        setMailbox(event)
    }

    /** Reports that the mailbox needs its password entered again. */
    fun requirePassword(mailboxNumber: String, immediateFailure: Boolean, reason: Reason) {
        report(Event(mailboxNumber, immediateFailure, reason))
    }

    /** A successful login: the sign-in request and the last status are dropped. */
    @Synchronized
    fun reportLogin() {
        LOG.info("Login succeeded, clearing any sign-in request")
        lastStatus = null
        clearActiveMailbox()
    }

    /** Drops the request and the last status without any broadcast. */
    @Synchronized
    fun clear() {
        lastStatus = null
        clearMailboxes()
    }

    companion object {
        private val LOG = TaggedLogger(PpsAuthReporter::class.java)
    }
}
