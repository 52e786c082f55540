/*
 * Single-choice dialog for the notify-when setting. It reads the current choice from its
 * arguments, lists the offered NotifyWhen values by their labels, and reports the picked value to
 * the listener before closing.
 */
package max

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Lets the user pick when to be notified. Arguments: "notifyWhen" (ordinal of the current choice)
 * and "showTranscriptions" (whether the transcription choices are offered).
 */
class NotifyWhenDialog : DialogFragment() {

    interface Listener {
        fun onNotifyWhenChanged(newNotifyWhen: NotifyWhen)
    }

    /**
     * When null, a pick still closes the dialog but nothing is told.
     */
    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val choices = if (args.getBoolean("showTranscriptions")) {
            NotifyWhen.values().toList()
        } else {
            // Without transcriptions, only Never and Voicemail are offered.
            listOf(NotifyWhen.Never, NotifyWhen.Voicemail)
        }
        // An ordinal outside NotifyWhen fails here. If the current value is not offered (for
        // example Text while transcriptions are hidden), indexOf returns -1 and no item is
        // checked.
        val current = NotifyWhen.values()[args.getInt("notifyWhen")]
        val labels = choices.map { getString(it.stringId) }.toTypedArray()
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.settings_notify_when_title)
            .setSingleChoiceItems(labels, choices.indexOf(current)) { dialog, which ->
                listener?.onNotifyWhenChanged(choices[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.global_Cancel, null)
            .create()
    }
}
