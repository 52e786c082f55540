package max

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Posts and removes the rating request notification (id 401). Koin builds one per lookup from
 * the Context passed as its parameter.
 */
class FeedbackTracker(context: Context) {

    private val notificationManager = NotificationManagerCompat.from(context)

    fun notify(id: Int, notification: Notification) {
        notificationManager.notify(id, notification)
    }

    fun cancel(id: Int) {
        notificationManager.cancel(id)
    }
}
