package max

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

/** What forwarding a message needs: the context and the device's SMS apps. */
class MessageForwarder(val context: Context) {
    val smsIntents = SmsIntents()

    inner class SmsIntents {
        /** An intent to write an SMS with the given body, or null on a device without telephony. */
        fun createSmsIntent(body: String): Intent? {
            if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                return null
            }
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
            intent.putExtra("sms_body", body)
            return intent
        }

        /** The apps that handle the intent. */
        fun queryHandlers(intent: Intent): List<ResolveInfo> =
            context.packageManager.queryIntentActivities(intent, 0)
    }
}
