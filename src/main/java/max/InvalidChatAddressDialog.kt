/*
 * Shows an alert dialog built from fragment arguments: resource ids under "title" and "message",
 * with "recipient" formatted into the message. Its OK button uses a shared listener that logs the
 * click and dismisses.
 */
package max

import androidx.appcompat.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

class InvalidChatAddressDialog : BaseDialogFragment() {
    companion object {
        private val logger = TaggedLogger(InvalidChatAddressDialog::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Throws if the fragment was created without arguments; a missing int key reads as 0,
        // which getString cannot resolve.
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(args.getInt("title")))
        builder.setMessage(getString(
            args.getInt("message"),
            args.getString("recipient")
        ))
        builder.setPositiveButton(android.R.string.ok, OkClickListener)
        val dialog = builder.create()
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Being a stateless object, it keeps no reference to any fragment, and one instance serves
     * every dialog.
     */
    object OkClickListener : DialogInterface.OnClickListener {
        override fun onClick(
            dialog: DialogInterface,
            which: Int
        ) {
            logger.logUser("Clicked OK after invalid chat address popup")
            dialog.dismiss()
        }
    }
}
