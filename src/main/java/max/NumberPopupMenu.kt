/*
 * Pops up a menu for a phone number with call, SMS and copy actions. The init block inflates the
 * menu, writes the number into the first item's title, and installs a listener that holds the same
 * context and number. On a click, the listener either builds a call or SMS helper from Koin,
 * passing a caller tag and the context as parameters, or copies the number to the clipboard.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.PopupMenu

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.MenuItem
import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class NumberPopupMenu constructor(context: Context, anchor: View, number: String?) : PopupMenu(context, anchor) {

    companion object : KoinComponent {
        private val logger = TaggedLogger(NumberPopupMenu::class.java)
    }

    init {
        val inflater = SupportMenuInflater(context)
        inflater.inflate(R.menu.clickable_dn, menu)
        // The first inflated item is the one whose title gets the number.
        val callItem = menu.getItem(0)
        callItem.title = context.getString(R.string.call_phone_number, number)

        setOnMenuItemClickListener(NumberMenuClickListener(context, number))
    }

    private class NumberMenuClickListener(val context: Context, val number: String?)
        : PopupMenu.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.call_dn -> {
                    logger.logUser("Selected call")
                    // get resolves through the outer companion, which is the KoinComponent in
                    // scope for this nested class.
                    val callHelper: CallHelper = get { parametersOf(CallHelper.CALLED_FROM_OTHER, context) }
                    callHelper.makeCall(number!!, null, null, "Calling number linked DN", true)

                }
                R.id.sms_dn -> {
                    logger.logUser("Selected SMS")
                    val smsHelper: SmsHelper = get { parametersOf(SmsHelper.OTHER, context) }
                    // Like the call branch, this throws if the menu was built with a null number.
                    smsHelper.sendSms(0L, number!!)
                }
                R.id.copy_dn -> {
                    logger.logUser("Selected copy")
                    val clipboard = context.getSystemService(ClipboardManager::class.java)!!
                    // The number is copied as plain text with no label.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, number))
                }
                else -> return false
            }
            // Returning true marks the click as handled; unknown item ids return false and leave
            // it unhandled.
            return true
        }
    }
}
