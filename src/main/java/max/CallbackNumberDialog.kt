/*
 * Shows a single-choice dialog for picking a callback number. create stores the items, the
 * preselected index and a label in the arguments bundle and attaches the listener. onCreateDialog
 * reads the items and index back and builds the list. A click logs the chosen number, reports its
 * index to the listener and closes the dialog.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class CallbackNumberDialog : SettingDialogFragment() {

    /**
     * Held only in this field, not in the arguments bundle; when it is null, a click still logs
     * and dismisses without reporting anything.
     */
    var listener: CallbackNumberSelectedListener? = null

    private val title = "Outgoing CTD with"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface CallbackNumberSelectedListener {
        fun onSelected(index: Int)
    }

    override fun onViewDestroyed() {}
    override fun getSettingName(): String {
        return title
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val selectedIndex = requireArguments().getInt("selectedIndex")
        val numbers = requireArguments().getStringArray("items")
        // A negative index falls back to the last item, e.g. 3 items with -1 gives 2; numbers is
        // only dereferenced on that branch.
        val initiallySelected = if (selectedIndex >= 0) selectedIndex else numbers!!.size - 1
        val builder = createCancelDialog()
        builder.setTitle(getString(R.string.default_callback_number))
        builder.setSingleChoiceItems(numbers, initiallySelected, DialogInterface.OnClickListener { _, which: Int ->
            logger.logUser("Clicked on callback number: ${numbers!![which]}")
            // Reports the list position, not the number text, so the caller must map it back to
            // its own list.
            listener?.onSelected(which)
            dismiss()
        })
        return builder.create()
    }

    companion object {
        private val logger = TaggedLogger(
            CallbackNumberDialog::class.java
        )

        /** A dialog listing items with selectedIndex preselected; label is the current choice. */
        fun create(label: String, items: List<String>, selectedIndex: Int,
                   listener: CallbackNumberSelectedListener): CallbackNumberDialog {
            val dialog = CallbackNumberDialog()
            dialog.arguments = Bundle().apply {
                putString("label", label)
                putStringArray("items", items.toTypedArray())
                putInt("selectedIndex", selectedIndex)
            }
            dialog.listener = listener
            return dialog
        }
    }
}
