/*
 * Shared handler for the delete-message dialog's Cancel button; it only logs that the user
 * cancelled.
 */
package max

import android.content.DialogInterface

object CancelDeleteListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        DeleteMessageDialogFragment.log.logUser("Cancelled deletion of single message")
    }
}
