package max

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.component.get

/**
 * Small helpers for posting and cancelling the app's own notifications.
 */
class NotificationHelper : KoinComponent {

    /** Clears the chat provider's entry; its broadcast refreshes the notifications. */
    fun clearChatNotifications() {
        get<ChatNotificationManager>().clearActiveMailbox()
    }

    /**
     * Sets the logout channel's description (the reason for the last logout), shown in the
     * system's notification settings. Nothing happens before Android O or without the channel.
     */
    fun setDescription(description: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = get<Context>().getSystemService(NotificationManager::class.java) ?: return
        val channel = notificationManager.getNotificationChannel("logout_channel") ?: return
        channel.description = description
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Posts a notification under id on the standard (persistent) channel. Tapping it starts
         * the activity of intent; ticker may be empty.
         */
        @JvmStatic
        fun show(
            context: Context,
            id: Int,
            title: String,
            text: String,
            intent: Intent,
            ongoing: Boolean,
            ticker: String
        ) {
            val contentIntent = PendingIntent.getActivity(
                context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, "persistent_channel")
                .setSmallIcon(R.drawable.notify_icon_online_network_ok)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setOngoing(ongoing)
                .setContentIntent(contentIntent)
                .build()
            context.getSystemService(NotificationManager::class.java)!!.notify(id, notification)
        }

        /** Removes the notification posted under id, if any. */
        @JvmStatic
        fun cancel(context: Context, id: Int) {
            context.getSystemService(NotificationManager::class.java)!!.cancel(id)
        }

        /** Sets the intent started when the notification is tapped. */
        @JvmStatic
        fun applyContentIntent(builder: NotificationCompat.Builder, pendingIntent: PendingIntent) {
            builder.setContentIntent(pendingIntent)
        }
    }
}

/** The app's NotificationHelper, for code that holds the engine's context. */
fun AppContext.notificationHelper(): NotificationHelper = GlobalContext.get().get(NotificationHelper::class, null, null)
