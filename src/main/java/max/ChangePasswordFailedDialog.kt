/*
 * Shows an alert with a fixed title and the text from the "message" argument, and on dismissal
 * clears the fields of the ChangePasswordDialog set as its target fragment.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChangePasswordFailedDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.change_password_failed_title)
        // requireArguments throws if the dialog was shown without arguments; a missing "message"
        // key leaves the message null.
        val message: String? = requireArguments().getString("message")
        builder.setMessage(message)
        builder.setPositiveButton(R.string.global_OK, OkClickListener())
        return builder.create()
    }

    private class OkClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            logger.logUser("Pressed OK button")
        }

    }

    override fun onViewDestroyed() {}

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal, the OK button included; the target must be a
        // ChangePasswordDialog or the !! throws.
        val dialogFragment = (targetFragment as? ChangePasswordDialog)!!
        dialogFragment.clearFields()
        super.onDismiss(dialog)
    }

    companion object {
        private val logger = TaggedLogger(ChangePasswordFailedDialog::class.java)
    }
}
