/*
 * Alert dialog with a title, a message, an OK button and a Cancel button. Only OK leads to
 * deletion: it logs the user's choice and calls deleteAllMessages on the target fragment.
 */
package max

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Asks the user to confirm deleting every message in the target MessageListFragment's folder.
 */
class ConfirmDeleteAllDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.menu_delete)
        builder.setMessage(R.string.confirm_delete_all_msg)
        // The cast requires the target fragment to be a MessageListFragment. Any other target, or
        // none, throws when OK is pressed.
        builder.setPositiveButton(R.string.global_OK) { _, _ ->
            log.logUser("Confirmed deletion of all messages")
            (targetFragment as MessageListFragment).deleteAllMessages()
        }
        builder.setNegativeButton(R.string.global_Cancel, CancelDeleteListener)
        return builder.create()
    }

    override fun onViewDestroyed() {
    }

    companion object {
        @JvmField
        val log = TaggedLogger(ConfirmDeleteAllDialogFragment::class.java)
    }
}
