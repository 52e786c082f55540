package max

import android.os.Bundle

/**
 * Notifies the user of an error while changing the password.
 */
class ErrorDialogRunnable
(
    private val dialog: ChangePasswordDialog,
    private val message: String?
) : Runnable {

    // Runs on the UI thread. A null message becomes an empty one, so the failure dialog always has
    // its "message" argument and targets the password fragment.
    override fun run() {
        // Replace a null message with a blank one
        val kbMessage = message ?: ""

        // Build an error dialog
        val epd = ChangePasswordFailedDialog().also {
            val args = Bundle(1).apply {
                putString("message", kbMessage)
            }
            it.arguments = args
            it.setTargetFragment(dialog, 0)
        }
        epd.show(dialog.requireActivity().supportFragmentManager, "changepwdfailed")
    }
}
