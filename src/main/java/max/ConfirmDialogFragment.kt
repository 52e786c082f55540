package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Confirmation dialog with a "don't ask again" checkbox, stored under preferenceName.
 */
class ConfirmDialogFragment : BaseDialogFragment() {

    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            logger.logUser("Dialog dismissed")
            dialog.dismiss()
        }
    }

    companion object {
        private val logger = TaggedLogger(ConfirmDialogFragment::class.java)
        /**
         * Constructs a new instance using string resources.
         *
         * @return A new instance of the [ConfirmDialogFragment]
         */
        fun newInstanceFromResources(target: Fragment, titleId: Int, messageId: Int, positiveButtonTextId: Int, listener: DialogInterface.OnClickListener, preferenceName: String): ConfirmDialogFragment {
            return newInstance(target,
                    target.getString(titleId),
                    target.getString(messageId),
                    target.getString(positiveButtonTextId),
                    listener, preferenceName)
        }

        /**
         * @return A new instance of the [ConfirmDialogFragment] with the provided parameters
         */
        fun newInstance(target: Fragment, title: String, message: String, positiveButtonText: String, listener: DialogInterface.OnClickListener, preferenceName: String): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()
            // confirmIfNeeded uses the target fragment to get the fragment manager.
            fragment.setTargetFragment(target, 0)
            fragment.title = title
            fragment.message = message
            fragment.positiveButtonText = positiveButtonText
            // These lateinit fields are set only here. An instance the system recreates closes in
            // onCreate; one made any other way throws in onCreateDialog or confirmIfNeeded.
            fragment.listener = listener
            fragment.preferenceName = preferenceName
            return fragment
        }
    }

    lateinit  var listener: DialogInterface.OnClickListener
    lateinit var title: String
    lateinit var message: String
    lateinit var positiveButtonText: String
    lateinit var preferenceName: String
    lateinit var dontAskAgainCheckbox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (e.g. on rotation) without what newInstance sets: there is
        // nothing to confirm with, so it closes instead of building the dialog.
        if (!::listener.isInitialized) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.confirm_dialog_fragment, null)
        dontAskAgainCheckbox = dialogView.findViewById(R.id.dontAskAgainCheckBox)
        // The checkbox starts unchecked each time the dialog is built.
        dontAskAgainCheckbox.isChecked = false
        val text = dialogView.findViewById<TextView>(R.id.text)
        text.text = message
        builder.setTitle(title)
        builder.setView(dialogView)
        builder.setPositiveButton(positiveButtonText, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The choice is saved before the listener runs, and only on confirm.
                AccountTypes.putBoolean(preferenceName, dontAskAgainCheckbox.isChecked)
                listener.onClick(dialog, which)
            }
        })
        // Cancel dismisses without changing the stored preference.
        builder.setNegativeButton(R.string.global_Cancel, DismissClickListener)
        return builder.create()
    }

    /**
     * Shows the dialog or runs the confirm action (depending on the stored preference)
     */
    fun confirmIfNeeded() {
        // Defaults to false, so the dialog shows unless the user opted out.
        if (AccountTypes.getBoolean(preferenceName, false)) {
            // Simulate confirmation action
            listener.onClick(dialog, 0)
        } else {
            // Needs the target fragment that newInstance sets; without it, this throws.
            show(targetFragment!!.requireFragmentManager(), "confirm_dialog_fragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {}
}
