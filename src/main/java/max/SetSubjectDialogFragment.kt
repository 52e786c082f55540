/*
 * Shows a dialog with a single-line text field for a group chat subject, prefilled from the
 * arguments that newInstance stores. OK trims the text and, only when it is not blank and the
 * target fragment implements SubjectChangeListener, calls onCreateGroupChat with the stored
 * conversation id. Cancel just closes the dialog.
 */
package max

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Asks for a group chat subject, prefilled with the current or proposed one. OK passes the text
 * to the target fragment's SubjectChangeListener, with the conversation id given to newInstance
 * (empty when the group chat does not exist yet).
 */
class SetSubjectDialogFragment : DialogFragment() {

    interface SubjectChangeListener {
        fun onCreateGroupChat(conversationId: String, subject: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val input = EditText(requireContext())
        // With a fixed id the dialog's saved view state restores the typed text after recreation,
        // so the prefill below runs only on first creation and does not overwrite it.
        input.id = android.R.id.edit
        input.setSingleLine()
        if (savedInstanceState == null) {
            input.setText(args.getString(ARG_SUBJECT))
        }
        return AlertDialog.Builder(requireContext())
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val subject = input.text.toString().trim()
                // The target is looked up at click time; a blank subject or a target that is not a
                // listener drops the input without feedback.
                val listener = targetFragment as? SubjectChangeListener
                if (subject.isNotEmpty() && listener != null) {
                    listener.onCreateGroupChat(args.getString(ARG_CONVERSATION_ID).orEmpty(), subject)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_CONVERSATION_ID = "conversation id"
        private const val ARG_SUBJECT = "subject"

        @JvmStatic
        fun <T> newInstance(listener: T, conversationId: String?, subject: String?): SetSubjectDialogFragment
                where T : Fragment, T : SubjectChangeListener {
            val dialog = SetSubjectDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(ARG_CONVERSATION_ID, conversationId)
                putString(ARG_SUBJECT, subject)
            }
            dialog.setTargetFragment(listener, 0)
            return dialog
        }
    }
}
