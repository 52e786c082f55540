package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Shows the chat account address (argument "message"). The listener is told when the dialog
 * closes, so the settings screen re-reads the account details.
 */
class IMAccountDialog : DialogFragment() {

    interface Listener {
        fun onAccountRefreshed()
    }

    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.settings_im_settings_header)
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.global_OK, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onAccountRefreshed()
    }
}
