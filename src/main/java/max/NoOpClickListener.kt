package max

import android.content.DialogInterface

/**
 * No-op OnClickListener for dialog buttons.
 */
object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * Leaves the button with no action of its own.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // no-op
    }
}
