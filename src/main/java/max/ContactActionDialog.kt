package max

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import max.ShareIntentRequest.AddressesRequest
import max.ShareIntentRequest.NumberMapRequest
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Chooser offering the apps that can email or SMS a contact. Where the contact has several
 * addresses or numbers, the user picks one before the chosen app is launched.
 */
class ContactActionDialog (
    private val context: Context,
    title: String,
    private val emailOptions: AddressesRequest?,
    private val smsOptions: NumberMapRequest?,
    // for analytics
    private val analyticsEvent: String,
    private val analyticsParams: ParamsMap?,
) : AppChooserDialog(
    context,
    title,
    emailOptions?.applications.orEmpty() + smsOptions?.applications.orEmpty(), true
), KoinComponent {
    /**
     * Resolved on the first analytics call, not at construction.
     */
    private val analyticsLazy: Lazy<AnalyticsTracker> = lazy { get() }

    private val emailIntent: Intent? = emailOptions?.intent

    private val emailAddresses: List<String> = emailOptions?.addresses.orEmpty()

    private val emailTargets: List<ResolveInfo> = emailOptions?.applications.orEmpty()

    private val smsIntent: Intent? = smsOptions?.intent

    private val smsNumbers: Map<String, String> = smsOptions?.numberMap.orEmpty()

    enum class ContactMethod {
        EMAIL, SMS
    }

    public override fun buildDialogForApp(n: ResolveInfo): Dialog? {
        // Get the necessary Intent (we know one must exist if we've reached this point)
        // and the contact method
        val method: ContactMethod
        val intent: Intent
        // An app that handles both email and SMS is treated as email, because email is checked
        // first.
        if (emailTargets.contains(n)) {
            method = ContactMethod.EMAIL
            intent = emailIntent!!
        } else {
            method = ContactMethod.SMS
            intent = smsIntent!!
        }

        val d: AlertDialog?
        if (method == ContactMethod.EMAIL && emailAddresses.size > 1) {
            // If it's email and we have multiple addresses, show a list of addresses
            val emailBuilder = AlertDialog.Builder(context)
            emailBuilder.setTitle(R.string.details_popup_menu_send_to)
            // Built from the same list, so the clicked index maps straight back into
            // emailAddresses.
            val addrs = emailAddresses.toTypedArray<CharSequence>()
            emailBuilder.setItems(addrs,
                { _, which ->
                    val addr = emailAddresses[which]
                    log.logUser("Selected email address: $addr")
                    // EXTRA_EMAIL expects an array, even for a single address.
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(addr))
                    launch(n, intent)
                    recordAnalytics(method)
                })
            d = emailBuilder.create()
        } else if (method == ContactMethod.SMS && smsNumbers.size > 1) {
            // If it's SMS and we have multiple numbers, show a list of numbers
            val numList = smsNumbers.keys.toTypedArray()
            val smsBuilder = AlertDialog.Builder(context)
            smsBuilder.setTitle(R.string.details_popup_menu_send_to)
            val adapter = EmailAdapter(smsBuilder.context, numList)
            smsBuilder.setAdapter(adapter,
                { _, which ->
                    val number = smsNumbers[numList[which]]
                    log.logUser("Selected number: $number")
                    intent.data = Uri.parse("sms:$number")
                    launch(n, intent)
                    recordAnalytics(method)
                })
            d = smsBuilder.create()
        } else {
            // If there's only one address, just fire it off
            launch(n, intent)
            recordAnalytics(method)
            d = null
        }

        // Null means the app was already launched and no further dialog is needed.
        return d
    }

    /**
     * With params, reply and forward events also record the contact method. Put adds it to the
     * caller's map. Without params, only the event name is sent.
     */
    fun recordAnalytics(method: ContactMethod) {
        if (analyticsParams != null) {
            if (replyForwardEvents.contains(analyticsEvent)) {
                val methodValue: String = when (method) {
                    ContactMethod.EMAIL -> "Email"
                    ContactMethod.SMS -> "SMS"
                }
                analyticsParams.put("Reply or forward with", methodValue)
            }
            analyticsLazy.value.dispatch(analyticsEvent, analyticsParams, null, true)
        } else {
            analyticsLazy.value.sendEvent(analyticsEvent)
        }
    }

    companion object {
        private val log = TaggedLogger(ContactActionDialog::class.java)

        // Analytics events that could be reply or forward
        private val replyForwardEvents = listOf("VM forward", "VM replied")
    }
}

/** Plain list of numbers or addresses for the send-to picker. */
private class EmailAdapter(context: Context, items: Array<String>) :
    ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items)
