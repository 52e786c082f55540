/*
 * Asks the user to confirm emptying the trash folder, and on confirmation works through the target
 * fragment, which must be a TrashListFragment. It tells that fragment's voicemail service to
 * delete all messages, moves to the inbox tab and finishes the host activity. Cancelling only logs
 * the choice.
 */
package max

import androidx.appcompat.app.AlertDialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Dialog to ask the user to confirm that they wish to empty their trash folder
 */
class EmptyTrashDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.deleted_items_empty_title)
        builder.setMessage(R.string.deleted_items_empty_text)

        // Cancel uses a single stateless listener object that only logs.
        builder.setNegativeButton(R.string.deleted_items_empty_cancel,
                CancelTrashListener)
        builder.setPositiveButton(R.string.deleted_items_empty_confirm,
                DialogInterface.OnClickListener { _, _ ->
                    LOG.logUser("Confirmed deletion of emptying trash")

                    // If user confirms, delete all messages stored in the trash folder
                    val targetFragment = (targetFragment as TrashListFragment?)!!
                    targetFragment.voicemailService.deleteAllMessages(2)
                    // The host activity is read from the target fragment before `finish`.
                    FolderMover.moveToTab(targetFragment.hostActivity, Tab.INBOX,
                            131072)
                    // Close the activity showing the trash folder
                    targetFragment.hostActivity.finish()
                })
        val dialog = builder.create()
        return dialog
    }

    override fun onViewDestroyed() {
        // Do nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object CancelTrashListener : DialogInterface.OnClickListener {
        override fun onClick(
                dialog: DialogInterface,
                which: Int
        ) {
            LOG.logUser("Cancelled emptying trash")
        }
    }

    companion object {
        /**
         * One logger shared by both button listeners.
         */
        private val LOG = TaggedLogger(EmptyTrashDialogFragment::class.java)
    }
}
