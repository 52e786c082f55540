package max

import android.app.Notification
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.IMProvider
import java.io.IOException
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Keeps the chat notifications in step with the chat session: the unread chat items
 * (statusListener, roster requests) through ChatNotificationManager, and the lost IM connection
 * (connectivityListener) through NotifyService's not-connected notice.
 */
class ImNotifier(val context: AppContext) : ImNotifications, KoinComponent {

    fun interface Listener {
        fun onStatus(active: Boolean)
    }

    /** Refreshes the unread chat notification; alert is true when a new item arrived. */
    val statusListener = Listener { alert -> refreshUnread(alert) }

    /** true: the IM connection is lost; false: it is up again. */
    val connectivityListener = Listener { lost ->
        val notifyService = get<NotifyService>()
        if (lost) {
            notifyService.notifyError(null, IOException("IM connection lost"))
        } else {
            notifyService.clearNotConnectedError()
        }
    }

    override fun notifyRosterChanged(alert: Boolean) {
        statusListener.onStatus(alert)
    }

    /** Removes the chat notification once the user has seen what tag names. */
    fun clearNotification(tag: String) {
        LOG.info("Clear $tag")
        get<ChatNotificationManager>().clearActiveMailbox()
    }

    /** Removes the chat notifications, at logout. */
    fun clear() {
        get<ChatNotificationManager>().clearActiveMailbox()
        get<NotifyService>().clearNotConnectedError()
    }

    /**
     * Unacked, undeleted incoming items (types 0, 5 and 4, as in markAcked) and roster requests
     * (type 2) count as unread; the newest one's text is shown.
     */
    private fun refreshUnread(alert: Boolean) {
        val chatNotifications = get<ChatNotificationManager>()
        val cursor = context.contentResolver.query(
            IMProvider.CONVERSATION_URI, arrayOf("text"),
            "acked=0 AND deleted=0 AND (type=0 OR type=5 OR type=4 OR type=2)", null, "date DESC"
        )
        var count = 0
        var newest: String? = null
        if (cursor != null) {
            try {
                count = cursor.count
                if (cursor.moveToFirst()) newest = cursor.getString(0)
            } finally {
                cursor.close()
            }
        }
        if (count == 0) {
            chatNotifications.clearActiveMailbox()
        } else {
            chatNotifications.setMailbox(UnreadChats(count, newest, alert))
        }
    }

    companion object {
        val LOG = TaggedLogger(ImNotifier::class.java)
    }

    /** The unread chat items, shown on the IM channel; tapping opens the chat tab. */
    class UnreadChats(val count: Int, val newest: String?, val alert: Boolean) : MailboxNotificationManager.MailboxEntry(null) {
        override fun buildNotification(context: AppContext): Notification {
            val title = context.getString(R.string.im_notifications)
            val notification = MailboxNotificationManager.MailboxEntry.buildNotification(
                context, newest, title, if (alert) newest else null, R.drawable.message_chat, false,
                createLaunchIntent(context, Tab.CHAT, null), null,
                AppSettings.imChannelId ?: "persistent_channel"
            )
            notification.number = count
            return notification
        }
    }
}
