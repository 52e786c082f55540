/*
 * Shows an alert with a fixed title, a caller-supplied message and one OK button, and on dismissal
 * clears and then closes the ChangePasswordDialog set as its target fragment. onDismiss
 * force-unwraps that cast, so the target must be a ChangePasswordDialog.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChangePasswordSuccessDialog : BaseDialogFragment() {

    companion object {
        private val log = TaggedLogger(ChangePasswordSuccessDialog::class.java)
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent's dialog is discarded; only the AlertDialog built here is returned.
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())

        builder.setTitle(R.string.change_password_success_title)
        // The text comes from the "message" argument, and requireArguments throws if the fragment
        // was created without an arguments Bundle.
        val message = requireArguments().getString("message")
        builder.setMessage(message)

        builder.setPositiveButton(R.string.global_OK, OkClickListener)

        return builder.create()
    }

    /**
     * Close the confirm password dialog if we close this one
     */
    override fun onDismiss(dialog: DialogInterface) {
        (targetFragment as? ChangePasswordDialog)!!.clearFields()
        // Fields are cleared before the dismissal and the target is closed after it.
        super.onDismiss(dialog)
        (targetFragment as? ChangePasswordDialog)!!.dismissAllowingStateLoss()
    }

    override fun onViewDestroyed() {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

    object OkClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            log.logUser("Pressed OK from successful password change dialog")
            // Nothing else to do; the dialog dismisses itself
        }
    }
}
