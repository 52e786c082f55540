package max

import android.app.NotificationManager
import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Posts and clears the voicemail forwarding notification (id 445) on the forwarding channel.
 */
class ForwardVoicemailNotificationManager(@JvmField val context: Context, @JvmField val formatter: PhoneNumberFormatter) {
    companion object {
        @JvmField
        val logger = TaggedLogger(ForwardVoicemailNotificationManager::class.java)
        private const val NOTIFICATION_ID = 445
        private const val CHANNEL_ID = "forwarding_voicemail_channel_ID"
    }

    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    /** A builder with the channel and title every forwarding notification shares. */
    fun commonBuilder(): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(getString(R.string.forward_voicemail_toolbar_title))

    fun dismissNotification() {
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /** The recipient's number formatted for display, or as given when it cannot be formatted. */
    fun formatRecipient(recipient: String): String = DialNumberMapper(this).invoke(recipient) as String
}
