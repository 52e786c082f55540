/*
 * Alert dialog hosted in a DialogFragment. Callers set title, message and clickListener before it
 * is shown, and onCreateDialog reads them when it builds the dialog. They live in plain fields, so
 * a re-created fragment starts with them null.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Modal dialog with a title, a message and an OK button that runs clickListener.
 */
class MessageDialogFragment : DialogFragment() {
    var clickListener: DialogInterface.OnClickListener? = null

    private var title: String? = null
    private var message: String? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The user cannot dismiss the dialog with Back or an outside tap, only with OK.
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.global_OK, clickListener)
            .create()
    }
}
