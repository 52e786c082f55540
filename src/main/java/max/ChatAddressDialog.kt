/*
 * Lets the user pick which chat address to link a contact to. The list shows each address from the
 * arguments, followed by four fixed actions: unlink, add new, link existing, and cancel. Picking
 * an address or unlinking reports back through the host activity's listener. Adding opens
 * AddChatAddressDialog, and linking to an existing address starts ChooseChatAddressActivity.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.contacts.frontend.ChooseChatAddressActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChatAddressDialog : BaseDialogFragment() {
    lateinit var listener: ChatAddressSelectionListener

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {}
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.contacts_select_address_title)
        val chatAddress = requireArguments().getStringArray(ARG_CHAT_ADDRESSES)
        val addNewChatAddressString = getString(R.string.contacts_add_new_chat_address)
        val linkOption = getString(R.string.contacts_link_with_chat_address)
        val cancel = getString(R.string.global_Cancel)
        val noLink = getString(R.string.contacts_link_none)
        // The four extra slots follow the addresses. With 2 addresses, positions 0-1 are
        // addresses, 2 is unlink, 3 is add, 4 is link existing, and 5 is cancel; the click
        // handler's branches rely on this order.
        val options = arrayOfNulls<CharSequence>(chatAddress!!.size + 4)
        System.arraycopy(chatAddress, 0, options, 0, chatAddress.size)

        // The host activity must implement ChatAddressSelectionListener, otherwise this cast
        // throws ClassCastException.
        listener = activity as ChatAddressSelectionListener

        options[chatAddress.size] = noLink
        options[chatAddress.size + 1] = addNewChatAddressString
        options[chatAddress.size + 2] = linkOption
        options[chatAddress.size + 3] = cancel
        val dialogInterface = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->

            if (which < chatAddress.size) {  // The user clicked on an existing address
                logger.logUser("Choose chat address: ${chatAddress[which]}")
                // Return address to the callback
                listener.onAddressSelected(chatAddress[which])
                dialog.dismiss()
            } else if (which == chatAddress.size) {
                // Unlink the contact from the currently linked address
                logger.logUser("Link with no chat address")
                // An empty string tells the listener to remove the link rather than select an
                // address.
                listener.onAddressSelected("")
                dialog.dismiss()
            } else if (which == chatAddress.size + 1) { // Adding a new address
                logger.logUser("Add a new chat address")
                dialog.dismiss()
                val bundle = Bundle(1)
                // A null address asks AddChatAddressDialog to start with no address filled in.
                bundle.putString("chatAddress", null)
                val newDialog = AddChatAddressDialog()
                newDialog.arguments = bundle
                newDialog.show(requireActivity().supportFragmentManager, "AddNewChatAddressDialog")
            } else if (which == chatAddress.size + 2) {
                // Find an existing address
                logger.logUser("Link with existing chat address")
                val intent = Intent(activity, ChooseChatAddressActivity::class.java)
                // Started from the activity, so the result arrives in the activity's
                // onActivityResult with request code 0, not in this fragment.
                requireActivity().startActivityForResult(intent, 0)
                dialog.dismiss()
            } else { // Cancel
                logger.logUser("Cancel")
                // cancel rather than dismiss, so any cancel listener on the dialog runs.
                dialog.cancel()
            }
        }
        builder.setItems(options, dialogInterface)

        return builder.create()
    }

    companion object {
        private val logger = TaggedLogger(
            ChatAddressDialog::class.java
        )
        // Arguments
        const val ARG_CHAT_ADDRESSES = "chat_addresses"
    }
}
