package max

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.util.regex.Pattern

class EditTextDialog : BaseDialogFragment() {
    var callback: EditTextDialogCallback? = null
    lateinit var editText: EditText
    var allowEmpty = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opens the soft keyboard as soon as the dialog appears.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // If the activity does not implement the interface, the error is logged and callback
            // stays null, yet the OK handler requires it.
            callback = this.activity as EditTextDialogCallback?
        } catch (cce: ClassCastException) {
            log.errorWithStack("Activity must implement EditTextDialogCallback", cce)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val args = requireArguments()

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(args.getString("title"))
        val inflater = requireActivity().layoutInflater
        val binding = inflater.inflate(R.layout.edit_text_dialog, null)
        builder.setView(binding)

        editText = binding.findViewById(R.id.text)
        editText.setInputType(args.getInt("input_type"))
        editText.setText(args.getString("default_text"), TextView.BufferType.EDITABLE)
        val maxChars = args.getInt("max_chars")
        val allowedChars = args.getString("allowed_chars")
        allowEmpty = args.getBoolean("allow_empty")
        // The length limit always applies; the per-character filter is added only when
        // allowed_chars was given.
        editText.setFilters(
            if (allowedChars == null) arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxChars)
            ) else arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxChars),
                CharacterInputFilter(RegexCharFilter(allowedChars))
            )
        )
        editText.setSelectAllOnFocus(true)
        editText.requestFocus()
        editText.setSelection(0)

        builder.setPositiveButton(
            R.string.global_OK
        ) { dialogInterface, _ ->
            log.logUser("Clicked 'OK' on the EditText dialog")
            callback!!.onTextConfirmed(dialogInterface, editText.text.toString())
        }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()

        // Sets the starting state before any edit, so a blank default text already disables OK
        // when empty input is not allowed.
        updatePositiveButtonState(editText.text.toString())
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updatePositiveButtonState(s.toString())
            }
        })
    }

    private fun updatePositiveButtonState(editString: String) {
        val button = (dialog as AlertDialog?)!!.getButton(DialogInterface.BUTTON_POSITIVE)
        // OK stays enabled unless allowEmpty is false and the text is blank once leading and
        // trailing characters up to the space character are trimmed; with allowEmpty false, "  "
        // disables it.
        button.isEnabled = !(allowEmpty == false && editString.trim { it <= ' ' }.isEmpty())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
    }

    interface EditTextDialogCallback {
        fun onTextConfirmed(dialog: DialogInterface?, text: String?)
    }

    // Accepts a character only when it matches the allowed-characters pattern
    private class RegexCharFilter(
        private val pattern: String
    ) : CharacterInputFilter.CharPredicate {
        override fun accepts(c: Char): Boolean {
            // Each typed character is matched alone against the whole pattern, so the pattern must
            // describe one character; "[0-9]" accepts '7' and rejects "a".
            return Pattern.matches(pattern, c.toString())
        }
    }

    companion object {
        @JvmField
        val log = TaggedLogger(EditTextDialog::class.java)
        /**
         * Obtain an instance of this dialog
         *
         * @param title Title to display
         * @param defaultText Text to populate the text box with
         * @param inputType Text input type; see `variant` on [android.text.InputType]
         * @param maxChars Limit the input to this many characters
         * @param allowedChars Regular expression (compatible with [java.util.regex.Pattern])
         * of allowed characters, or null for no restriction
         * @param allowEmpty whether "OK" stays enabled when the text is blank
         * @return A new text editing dialog for the caller to host/hookup
         */
        @JvmStatic
        fun newInstance(
            title: String, defaultText: String?, inputType: Int,
            maxChars: Int, allowedChars: String?, allowEmpty: Boolean
        ): EditTextDialog {
            val dlg = EditTextDialog()
            // These keys must match the ones read in onCreateDialog; max_chars is always set here
            // because LengthFilter is always built from it.
            val args = StringUtils.bundleOfPairs("title", title, "default_text", defaultText)
            args.putInt("input_type", inputType)
            args.putInt("max_chars", maxChars)
            args.putString("allowed_chars", allowedChars)
            args.putBoolean("allow_empty", allowEmpty)
            dlg.arguments = args
            return dlg
        }
    }
}
