/*
 * Shows an alert dialog where the user types a chat address, pre-filled from the "chatAddress"
 * argument. Pressing the positive button reads and normalizes the text, then builds a recipient
 * from it. If that recipient can receive SMS, the normalized address goes to the hosting activity.
 * Otherwise an InvalidChatAddressDialog is shown with the raw text. Cancel only logs and cancels
 * the dialog.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Dialog for adding a new chat address.
 */
class AddChatAddressDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent's dialog is discarded; the AlertDialog built below is what gets returned.
        super.onCreateDialog(savedInstanceState)

        // This confirm string labels the positive button; the dialog's title comes from a
        // different resource.
        val title = getString(R.string.contacts_add_new_chat_address_confirm)
        val cancel = getString(R.string.global_Cancel)
        val context = requireActivity()

        // Get the layout inflater
        val inflater = context.layoutInflater
        val layout = inflater.inflate(R.layout.contact_add_chat_address, null)
        val contactAddChatAddressText = layout.findViewById<EditText>(R.id.contact_add_chat_address_text).also {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val initialAddress = requireArguments().getString("chatAddress")
        if (!initialAddress.isNullOrEmpty()) {
            contactAddChatAddressText.setText(initialAddress.trim { it <= ' ' })
        }

        val builder = AlertDialog.Builder(requireActivity())

        // Actually set and configure the dialog
        builder.setTitle(R.string.contacts_add_new_chat_address_title)
        builder.setView(layout)
        builder.setPositiveButton(title, DialogInterface.OnClickListener { dialog, _ ->
            val chatAddress = StringUtils.getCheckedText(contactAddChatAddressText, "input")
            LOG.logUser("Entered: $chatAddress")
            // The !! throws if normalizeAddress returns null for the entered text.
            val normalized = ConversationUris.normalizeAddress(chatAddress)!!

            // The normalized address is treated as a JID with no name, and only recipients whose
            // canReceiveSms is true are accepted.
            val isValidRecipientWithSms = ImRecipient.fromJid(null, normalized).canReceiveSms()

            if (isValidRecipientWithSms) {
                (activity as AddressSelectionListener).onChatAddressEntered(normalized)
                dialog.dismiss()
            } else {
                LOG.warn("Entered address was invalid: $normalized")
                dialog.dismiss()
                val bundle = Bundle(3).apply {
                    // The entered text, not the normalized form, under the keys the invalid-address dialog reads.
                    putInt("title", R.string.invalid_im_address_title)
                    putInt("message", R.string.invalid_im_address_message)
                    putString("recipient", chatAddress)
                }
                val invalidChatDialog = InvalidChatAddressDialog().apply { arguments = bundle }
                invalidChatDialog.show(
                    requireActivity().supportFragmentManager,
                    "InvalidChatAddressDialog"
                )
            }
        })
        builder.setNegativeButton(cancel, CancelClickListener)
        val dialog = builder.create()

        // Automatically open the soft keyboard since the user is going to enter text
        val window = dialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        return dialog
    }

    /**
     * A stateless singleton, so every dialog instance shares the same cancel listener.
     */
    object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            LOG.logUser("Cancelled add new chat address")
            dialog.cancel()
        }
    }

    companion object {
        val LOG = TaggedLogger(AddChatAddressDialog::class.java)
    }
}
