/*
 * Builds the send-file question each time the dialog is created, with clickListener attached to
 * the positive button.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/** Asks whether to send a file in the chat; the choice goes to clickListener. */
class FileShareDialog : DialogFragment() {
    /**
     * Must be set before the dialog is created, as it is read only in onCreateDialog.
     */
    var clickListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cancel button has no listener, so it only dismisses.
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.im_file_share_title)
            .setPositiveButton(R.string.im_file_share_choose, clickListener)
            .setNegativeButton(R.string.global_Cancel, null)
            .create()
    }
}
