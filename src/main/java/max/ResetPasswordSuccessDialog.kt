/*
 * Shows an alert that a password reset email went out, with one button that logs the press and
 * finishes the hosting activity.
 */
package max

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

public class ResetPasswordSuccessDialog : BaseDialogFragment() {

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog from the superclass is discarded; the AlertDialog built below is returned
        // instead.
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.reset_password_via_email_success_title)
        builder.setMessage(R.string.reset_password_via_email_success_message)
        builder.setPositiveButton(R.string.return_to_login_button) { _, _ ->
            LOGGER.logUser("Pressed OK from successful password reset dialog")
            // Ends the whole activity, not just the dialog.
            requireActivity().finish()
        }
        val dialog = builder.create()
        return dialog
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    public override fun onViewDestroyed() {}

    companion object {
        private val LOGGER: TaggedLogger = TaggedLogger(ResetPasswordSuccessDialog::class.java)
        /**
         * Always null.
         */
        val EMPTY: ResetPasswordSuccessDialog? = null
    }
}
