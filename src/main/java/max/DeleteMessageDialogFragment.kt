/*
 * OK logs the choice and asks the target MessageListFragment to delete the message held in
 * messageId; Cancel uses the shared CancelDeleteListener. messageId is saved in
 * onSaveInstanceState and read back in onCreateDialog, so it survives the dialog being recreated.
 */
package max

import androidx.appcompat.app.AlertDialog

import android.app.Dialog
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * A dialog fragment that asks the user to confirm deleting a single message.
 */
class DeleteMessageDialogFragment : BaseDialogFragment() {

    companion object {
        @JvmField
        val log =
            TaggedLogger(DeleteMessageDialogFragment::class.java)
    }

    /**
     * Public so it can be assigned from outside; stays 0 unless assigned or restored.
     */
    @JvmField
    var messageId: Long = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        if (savedInstanceState != null) {
            // The current value is the fallback when the bundle lacks the key.
            messageId = savedInstanceState.getLong("messageId", messageId)
        }
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.menu_delete)
        builder.setMessage(R.string.confirm_delete_msg)
        builder.setPositiveButton(R.string.global_OK) { dialog, which ->
            log.logUser("Confirmed deletion of single message")
            // Throws if no target fragment is set or it is not a MessageListFragment.
            val messageListFragment =
                (targetFragment as? MessageListFragment)!!
            messageListFragment.deleteMessage2(messageId)
        }
        builder.setNegativeButton(R.string.global_Cancel, CancelDeleteListener)
        val dialog = builder.create()
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("messageId", messageId)
    }

    override fun onViewDestroyed() {
        
    }
}
