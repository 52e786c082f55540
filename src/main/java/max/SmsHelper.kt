package max

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.PhoneNumberUtils

/**
 * Starts SMS conversations from the screens. The conversation is opened with the app's own
 * smsto: handling, which shows it on the chat tab.
 */
class SmsHelper(
    /** The app location the helper was made for. */
    val calledFrom: String?,
    val context: Context
) {
    constructor(context: Context) : this(null, context)

    /** Whether this device can send SMS at all. */
    fun isSmsAvailable(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING)

    /** Whether an SMS can be sent to number: SMS is available and number is a phone number. */
    fun canSendSms(number: String?): Boolean {
        if (number.isNullOrEmpty() || !isSmsAvailable()) return false
        return PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number))
    }

    /**
     * Opens an SMS conversation with number. contactId is the contact the conversation belongs
     * to, 0 when the number is not a contact's.
     */
    fun sendSms(contactId: Long, number: String) {
        LOG.info("Start SMS conversation with $number (contact $contactId, from $calledFrom)")
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
        intent.setPackage(context.packageName)
        if (contactId != 0L) {
            intent.putExtra("contact_id", contactId)
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    companion object {
        private val LOG = TaggedLogger(SmsHelper::class.java)

        /** The app location of conversations started from places that are not one of the tabs. */
        const val OTHER = "OTHER"
    }
}
