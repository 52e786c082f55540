package max

import android.app.NotificationManager
import android.content.Context

/**
 * Notification source for meetings: holds the entry the notification states build from, set and
 * cleared through [MailboxNotificationManager].
 */
class MeetingNotifier : MailboxNotificationManager() {

    companion object {
        /** Cancels the system notification posted under [id]. */
        @JvmStatic
        fun cancelNotification(context: Context, id: Int) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(id)
        }
    }
}
