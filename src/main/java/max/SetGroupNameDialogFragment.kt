/*
 * Shows a dialog with one text field for naming a group, prefilled from groupName and opened with
 * the soft keyboard. The positive button gets a do-nothing listener when built and is rewired in
 * onStart, so pressing it with empty text leaves the dialog open, while non-empty text goes to
 * listener.onNameConfirmed before dismissing. Cancel calls listener.onCancelled. groupName should
 * be set before the dialog is created, and listener must be set before any button is pressed.
 */
package max

import androidx.appcompat.app.AlertDialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Shows a dialog allowing the user to set the name of a group.
 */
class SetGroupNameDialogFragment : BaseDialogFragment() {

    interface SetNameListener {
        fun onNameConfirmed(name: String)
        fun onCancelled()
    }

    /**
     * Assigned in onCreateDialog and read by the positive button handler set up in onStart, so it
     * relies on that order.
     */
    lateinit var editText: EditText

    var groupName: String? = null
    lateinit var listener: SetNameListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.group_contact_set_name_dialog_fragment, null)
        editText = dialogView.findViewById(R.id.group_contact_name)
        groupName?.apply {
            editText.setText(this)
            // Moves the cursor to the start of the prefilled name.
            editText.setSelection(0)
        }
        builder.setView(dialogView)
        builder.setPositiveButton(R.string.group_contact_set_name_dialog_confirm_button_text, NoOpClickListener)
        builder.setNegativeButton(R.string.group_contact_set_name_dialog_cancel_button_text, object : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                logger.logUser("Clicked Cancel on Set Name")
                listener.onCancelled()
            }

        })
        builder.setTitle(R.string.group_contact_set_name_dialog_title)
        val newDialog = builder.create()
        val window = newDialog.window!!
        // Asks for the keyboard to be shown as soon as the dialog appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return newDialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog() as AlertDialog?
        if (dialog != null) {
            // For preventing dialog be closed when the user presses "positive" button
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // Replacing the button's own click listener stops AlertDialog from closing
            // automatically, which is why dismiss is called here explicitly.
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val name = editText.text.toString()
                    // The name is logged only as a salted hash.
                    logger.logUser("Set Group Contact name to: " + PrivacyHasher.hashWithSalt(name))
                    if (name.isNotEmpty()) {
                        listener.onNameConfirmed(name)
                        dismiss()
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {}

    private object NoOpClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // NoOp
        }
    }

    companion object {
        private val logger = TaggedLogger(SetGroupNameDialogFragment::class.java)
    }
}
