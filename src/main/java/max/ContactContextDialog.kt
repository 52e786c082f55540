package max

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Shown on a tap on a recipient chip of the contacts bar (the target fragment). Arguments:
 * "recipient" (ImRecipient) and "title"; its one item takes the recipient out of the bar.
 */
class ContactContextDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val recipient = args.getParcelable<ImRecipient>("recipient")!!
        return AlertDialog.Builder(requireActivity())
            .setTitle(args.getString("title"))
            .setItems(arrayOf<CharSequence>(getString(R.string.recipient_remove))) { _, _ ->
                LOG.logUser("Remove recipient $recipient")
                (targetFragment as? SelectContactsBarFragment)?.removeRecipient(recipient)
            }
            .create()
    }

    companion object {
        private val LOG = TaggedLogger(ContactContextDialog::class.java)
    }
}
