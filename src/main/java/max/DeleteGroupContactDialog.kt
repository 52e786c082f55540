/*
 * Asks the user to confirm deleting one group contact whose id is read from the "groupContactId"
 * argument. OK passes the id and the host activity to GroupContactDeleteListener, while Cancel and
 * the back button only log.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.KoinComponent

class DeleteGroupContactDialog : BaseDialogFragment() {

    override fun onViewDestroyed() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // requireArguments throws if no arguments were set, and getLong gives 0 when the key is
        // missing.
        val groupContactId = requireArguments().getLong("groupContactId")

        // Throws if the dialog is not attached to an activity.
        val parentActivity = activity!!
        val builder = AlertDialog.Builder(parentActivity)
        builder.setTitle(R.string.menu_delete_group_contact)
        builder.setMessage(R.string.group_contact_confirm_delete_dialog_text)
        builder.setNegativeButton(R.string.global_Cancel, CancelDeleteListener(groupContactId))
        builder.setPositiveButton(
            R.string.global_OK,
            GroupContactDeleteListener(groupContactId, parentActivity, null)
        )
        return builder.create()
    }

    /**
     * A back-button dismissal goes through here rather than through CancelDeleteListener, so it is
     * logged separately.
     */
    override fun onCancel(dialog: DialogInterface) {
        logger.logUser("Dismiss delete group contact dialog via back button")
    }

    companion object : KoinComponent {
        val logger: TaggedLogger = TaggedLogger(DeleteGroupContactDialog::class.java)
    }

    /** The Cancel button: only logs; nothing is deleted. */
    private class CancelDeleteListener(private val groupContactId: Long) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            logger.logUser("Cancelled deletion of group contact: $groupContactId")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
