/*
 * Shows a contact list and turns the user's pick into a chat address result for the hosting
 * activity. When a contact is picked, an already-linked contact gets an information dialog.
 * Otherwise the contact's chat addresses are looked up and passed, as a string array in the
 * arguments, to a dialog listing them. Tapping an address stores it in an Intent under
 * "ChatAddressKey" with RESULT_OK and finishes the activity. Both dialogs are given this fragment
 * as their target before they are shown, and the chooser uses that target to reach the activity.
 */
package max

import androidx.appcompat.app.AlertDialog
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChatAddressPickerFragment : BaseContactsListFragment() {
    override val isGroupListEnabled = true
    override fun isFavouritesHeaderShown() = true

    /**
     * Holds the addresses of the most recently picked contact, or the ones restored from saved
     * state, and is null until one of these happens.
     */
    private var chatAddresses: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The saved state may hold the "chat_addresses" array here. If it is missing, the list
        // stays null.
        if (savedInstanceState != null) {
            chatAddresses = savedInstanceState.getStringArray("chat_addresses")?.asList()
        }
    }

    override fun onViewDestroyed() { }
    /**
     * Any ContactNotFoundException from either syncManager call is caught below and only logged,
     * so no dialog opens and the activity stays on the list.
     */
    override fun onContactLookupSelected(selectedLookupUri: Uri) {
        val message = "pickAndChooseChatAddress for $selectedLookupUri"

        try {
            if (syncManager.isAlreadyLinked(selectedLookupUri)) {
                val transaction = parentFragmentManager.beginTransaction()
                // The transaction is added to the back stack, so the Back key closes the dialog
                // and returns to the list.
                transaction.addToBackStack(null)
                val fragment = AlreadyLinkedDialogFragment()
                // The dialog has no other reference to this picker, so the target fragment is how
                // it reaches back here.
                fragment.setTargetFragment(this@ChatAddressPickerFragment, 0)
                fragment.show(transaction, "AlreadyLinkedDialogFragment")
            } else {
                chatAddresses = syncManager.getChatAddresses(selectedLookupUri)

                // An empty result is only logged: no dialog opens, and chatAddresses is left
                // holding the empty list.
                if (chatAddresses!!.isEmpty()) {
                    LOG.error("User unexpectedly selected contact with no chat address")
                } else {
                    LOG.logUser("Picked contact with a chat address: $chatAddresses")
                    val transaction = parentFragmentManager.beginTransaction()
                    transaction.addToBackStack(null)
                    // The list is copied into the dialog's arguments bundle, so the dialog can
                    // rebuild its rows if it is recreated.
                    ChooseNumberDialogFragment
                        .newInstance(chatAddresses!!)
                        .let { dialog -> dialog.setTargetFragment(this@ChatAddressPickerFragment, 0); dialog }
                        .show(transaction, "ChooseNumberDialogFragment")
                }
            }
        } catch (e: ContactNotFoundException) {
            LOG.error("User managed to select a contact which couldn't be found!")
        }
    }

    class ChooseNumberDialogFragment : BaseDialogFragment() {
        companion object {
            fun newInstance(chatAddresses: List<String>): ChooseNumberDialogFragment {
                val fragment = ChooseNumberDialogFragment()
                val args = Bundle()
                args.putStringArray("chatAddresses", chatAddresses.toTypedArray())
                fragment.arguments = args
                return fragment
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            val args = requireArguments()
            // The arguments must come from newInstance, and a dialog created any other way throws
            // here.
            val chatAddresses = args.getStringArray("chatAddresses")!!

            val cancelText = getString(R.string.global_Cancel)
            // "which" is the tapped row's index into chatAddresses, so tapping the second row
            // gives which = 1 and links chatAddresses[1].
            val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                LOG.logUser("Chose to link with chat address: ${chatAddresses[which]}")
                // The cast needs the target set in onContactLookupSelected, and it throws if the
                // target is missing.
                val fragment: BaseServiceFragment = (targetFragment as ChatAddressPickerFragment?)!!
                val chosenAddress = chatAddresses[which]
                if (chosenAddress != null) {
                    LOG.info("User has chosen a chat address: $chosenAddress")
                    val resultData = Intent()
                    resultData.putExtra("ChatAddressKey", chosenAddress)
                    fragment.parentActivity.setResult(Activity.RESULT_OK, resultData)
                } else {
                    LOG.info("User has cancelled choosing a chat address")
                    fragment.parentActivity.setResult(Activity.RESULT_CANCELED)
                }

                // Both branches above end here, so any row tap sets a result and closes the
                // activity.
                fragment.parentActivity.finish()
                dialog.dismiss()
            }

            val dialogBuilder = AlertDialog.Builder(requireActivity())
            // List of addresses to pick from, plus a cancel button
            dialogBuilder.setAdapter(ArrayAdapter<String>(requireActivity(), android.R.layout.simple_list_item_1, chatAddresses), onClickListener)
            dialogBuilder.setTitle(R.string.contacts_select_address_to_link_title)
            // Cancel only closes the dialog: no result is set and the activity is not finished, so
            // the user goes back to the contact list.
            dialogBuilder.setNegativeButton(cancelText, CancelClickListener)

            return dialogBuilder.create()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onViewDestroyed() { }

        object CancelClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                LOG.logUser("Cancelled pick to link with chat address dialog")
                dialog.cancel()
            }
        }
    }

    /**
     * Tells the user the picked contact is already linked, and its OK button only dismisses the
     * dialog, with no result set and no activity finished.
     */
    class AlreadyLinkedDialogFragment : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            val dialogBuilder = AlertDialog.Builder(requireActivity())
            dialogBuilder.setMessage(R.string.contacts_already_linked_chat)
            dialogBuilder.setPositiveButton(getString(R.string.global_OK), DismissClickListener)

            return dialogBuilder.create()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onViewDestroyed() { }

        object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                dialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * The nested dialog classes use this same logger.
         */
        private val LOG = TaggedLogger(ChatAddressPickerFragment::class.java)
    }
}
