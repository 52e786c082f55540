/*
 * Builds an alert with a single OK button for a changed security email, whose body is the
 * "message" string from the fragment's arguments. Pressing OK only logs the press before the
 * dialog closes.
 */
package max

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Confirms a changed security email; the text comes from the "message" argument.
 */
class SecurityEmailSuccessDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // requireArguments throws when the fragment has no arguments; a missing "message" key
        // leaves the body empty.
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.change_security_email_title)
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.global_OK) { _, _ -> logger.logUser("Pressed OK from security email changed dialog") }
            .create()
    }

    companion object {
        private val logger = TaggedLogger(SecurityEmailSuccessDialog::class.java)
    }
}
