package max

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar

/**
 * Non-cancellable dialog that shows an indeterminate spinner while work runs; callers show and
 * dismiss it.
 */
class ProgressDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(ProgressBar(requireContext()).apply { isIndeterminate = true })
        isCancelable = false
        return dialog
    }
}
