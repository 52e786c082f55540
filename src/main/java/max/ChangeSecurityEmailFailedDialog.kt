/*
 * Callers build the dialog with newInstance, which stores the title resource id and the message in
 * the fragment arguments. onCreateDialog reads them back to build an AlertDialog whose single OK
 * button only logs the press.
 */
package max

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Error dialog for a failed security email change, with the title and message it was made with.
 */
class ChangeSecurityEmailFailedDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // requireArguments throws if the fragment was made without newInstance, since no arguments
        // would then be set.
        val args = requireArguments()
        return AlertDialog.Builder(requireActivity())
            .setTitle(args.getInt(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(R.string.global_OK) { _, _ -> logger.logUser("Pressed OK from security email failed dialog") }
            .create()
    }

    companion object {
        private val logger = TaggedLogger(ChangeSecurityEmailFailedDialog::class.java)
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun newInstance(titleId: Int, message: String?): ChangeSecurityEmailFailedDialog =
            ChangeSecurityEmailFailedDialog().apply {
                // Because title and message sit in the arguments, the fragment manager can
                // recreate the dialog with them.
                arguments = Bundle(2).apply {
                    putInt(ARG_TITLE, titleId)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}
