package max

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Places outgoing calls from the screens. A call is handed to MakeCallActivity, which picks the
 * way to place it (VoIP through AppService's call.CALL action, the native dialer, callback or
 * asking the user) from the mailbox's calling mode, or from the method given on the intent.
 */
class CallHelper(
    /** The app location reported when a call names none. */
    val calledFrom: String?,
    /** The context calls are started from. */
    val activity: Context
) : KoinComponent {

    constructor(activity: Context) : this(null, activity)

    val numberLookup: Lazy<ContactNumberLookup> = inject()

    /**
     * Calls number. displayName describes the call to the user and lookupUri is the contact's
     * lookup URI (MakeCallActivity looks one up when needed if it is null). callingFrom is the
     * app location for analytics. formatBeforeDial asks for the number to be put in E.164 form
     * first. With a fragment, the call is started for a result under requestCode.
     */
    fun makeCall(
        number: String,
        displayName: String?,
        lookupUri: Uri?,
        callingFrom: String?,
        formatBeforeDial: Boolean,
        fragment: Fragment? = null,
        requestCode: Int = 0
    ) {
        logger.info("Make call with number $number")
        val intent = createCallIntent(number, displayName, lookupUri, callingFrom, formatBeforeDial, null, 0)
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
    }

    /**
     * The intent that starts MakeCallActivity for number. A non-null callMethod overrides the
     * calling mode for this call; flags are added to the intent.
     */
    fun createCallIntent(
        number: String,
        displayName: String?,
        lookupUri: Uri?,
        callingFrom: String?,
        formatBeforeDial: Boolean,
        callMethod: CallMethod?,
        flags: Int
    ): Intent {
        // Named by class name: the activity's own file is built separately from this one.
        val intent = Intent().setClassName(activity, MAKE_CALL_ACTIVITY)
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number)
        intent.putExtra("display_string", displayName)
        if (lookupUri != null) {
            intent.putExtra("lookup_uri", lookupUri)
        }
        intent.putExtra("format_before_dial", formatBeforeDial)
        intent.putExtra("calling_from", callingFrom ?: calledFrom)
        if (callMethod != null) {
            intent.putExtra("outgoing_call_type", callMethod)
        }
        intent.addFlags(flags)
        if (activity !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    companion object {
        @JvmField
        val logger = TaggedLogger(CallHelper::class.java)

        /** The app location of calls placed from places that are not one of the tabs. */
        const val CALLED_FROM_OTHER = "OTHER"

        private const val MAKE_CALL_ACTIVITY = "com.cysadex.call.frontend.MakeCallActivity"

        /** Whether number is always dialled through the native dialer, whatever the calling mode. */
        @JvmStatic
        fun shouldCallNatively(number: String?): Boolean = NativeOnlyNumberList.isNativeOnly(number)
    }
}
