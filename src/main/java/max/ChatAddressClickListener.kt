package max

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.cysadex.contacts.frontend.ContactEditActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

import java.util.Locale

class ChatAddressClickListener(@JvmField val activity: ContactEditActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ContactEditActivity.log.logUser("Clicked to select chat address")

        /*
         * Remove duplicates by collecting the chat address data into a HashSet
         * ensuring that the same address doesn't appear twice in the list in the
         * event that the same address appears as both a chat and an email
         * address, or appears as two different email address objects...
         */
        val addresses = HashSet<String>()
        val chatAddress = activity.chatAddress
        // Every source is lowercased with the default locale before it is added, so addresses
        // differing only in case collapse into one entry.
        if (!chatAddress.isNullOrEmpty()) {
            addresses.add(chatAddress.lowercase(Locale.getDefault()))
        }

        val remoteJid = activity.remoteJid
        if (!remoteJid.isNullOrEmpty()) {
            addresses.add(remoteJid.lowercase(Locale.getDefault()))
        }

        // The current text of the chatAddress field is offered as well. Empty text is skipped.
        if (activity.findViewById<EditText>(R.id.chatAddress).getText().toString().length > 0) {
            addresses.add(activity.findViewById<EditText>(R.id.chatAddress).getText().toString().lowercase(Locale.getDefault()))
        }

        for (emailDetails in activity.emailDetails) {
            val emailAddress = emailDetails.getAddress()
            if (!emailAddress.isNullOrEmpty()) {
                addresses.add(emailAddress.lowercase(Locale.getDefault()))
            }
        }

        // HashSet keeps no defined order, so the dialog's list order can differ between calls.
        val chatAddresses = addresses.toTypedArray()
        val arguments = Bundle(1)
        arguments.putStringArray("chat_addresses", chatAddresses)
        val newFragment = ChatAddressDialog()
        newFragment.arguments = arguments
        newFragment.show(activity.getSupportFragmentManager(), "SelectChatAddressDialog")
    }

}
