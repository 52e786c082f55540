package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Dialog which will display a failure message after attempting
 * a password reset, parameters can be used to modify the title
 * and/or the body of the message.
 */
class FailedPasswordResetDialog : BaseDialogFragment() {

    /**
     * A stateless singleton, so it keeps no reference to any dialog or activity.
     */
    object OkClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            LOG.logUser("Pressed OK from failed password reset dialog")
            // Do nothing, just dismiss
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // requireArguments throws IllegalStateException when the fragment has no arguments, so
        // callers must supply both string resource IDs.
        val bundle = requireArguments()
        // A missing key reads as 0 rather than failing.
        val title = bundle.getInt("titleid")
        val messageid = bundle.getInt("messageid")

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(messageid)
        builder.setPositiveButton(R.string.try_again_button, OkClickListener)

        return builder.create()
    }

    companion object {
        private val LOG = TaggedLogger(FailedPasswordResetDialog::class.java)
    }
}
