/*
 * Shows a please-wait progress dialog that back press and outside taps cannot cancel, so whoever
 * shows it must dismiss it.
 */
package max

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class PleaseWaitDialog : BaseDialogFragment() {
    override fun onViewDestroyed() {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = ProgressDialog(activity)
        dialog.setMessage(getString(R.string.please_wait))
        dialog.setCancelable(false)
        return dialog
    }
}
