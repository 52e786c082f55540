package max

import android.app.Notification
import com.cysadex.common.ForegroundTracker
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.login.frontend.LoginActivity

/** Logs the account out and shows a notification telling the user why; tapping it opens the login
* activity. */
internal class LogoutNotifier
/**
 * @param context Android context used to build and post the notification.
 * @param logoutReason Reason for the logout, shown in the notification.
 */
    (private val session: CallLogoutManager,
     private val logoutReason: LogoutReason,
     val context: AppContext) : Runnable {

    // Logs out, records a foreground logout, passes the reason's description to the notification
    // helper, then posts the logout notification.
    override fun run() {
        // No call or meeting is in progress any more: the account is logged out now.
        context.accountInterface.logOut(logoutReason.description)

        // Only foreground logouts are logged; a background logout still gets the notification
        // below.
        if ((session.foregroundTrackerLazy.value as ForegroundTracker).isForeground) {
            // Record that the logout happened while the app was in the foreground.
            AccountTypes.putInt("logout reason foreground", logoutReason.ordinal)
        }


        context.notificationHelper().setDescription(logoutReason.description)

        // Send notification
        val serviceProviderName = (session.serviceLazy.value as BrandingUtils).serviceProviderName
        val notificationTitle = context.getString(logoutReason.titleResId)
        // The message resource takes the service provider name as its single format argument.
        val notificationMessage = context.getString(logoutReason.messageResId, serviceProviderName)

        // Prepare the user clicking on the notification
        val loginIntent = Intent(context, LoginActivity::class.java)
        // The reason goes with the intent, so the login screen can receive it when the
        // notification is tapped.
        loginIntent.putExtra("EXTRA_LOGOUT_REASON_NOTIFICATION", logoutReason)
        val pendingIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(context, "logout_channel")
        builder.setSmallIcon(R.drawable.in_app_logo)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(notificationMessage)
        builder.setStyle(bigTextStyle)
        builder.setContentTitle(notificationTitle)
        builder.setContentText(notificationMessage)
        builder.setContentIntent(pendingIntent)
        // Make the notification disappear after user clicks on it
        builder.setAutoCancel(true)

        val notification = builder.build()

        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The reason's code is the notification id, so a second logout for the same reason
        // replaces this notification rather than adding another.
        notificationManager.notify(logoutReason.code, notification)
    }
}
