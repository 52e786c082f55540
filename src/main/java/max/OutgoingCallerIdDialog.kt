/*
 * Shows a single-choice list of two caller-ID options, SubscriberDn then ConfiguredNumber, each
 * labelled by buildCallerIdLabel. The current option is pre-checked from the "outgoingCallerId"
 * argument. Tapping a row passes that option to listener, if one is set, and dismisses the dialog.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Dialog to select which outgoing caller ID to use in calls.
 */
class OutgoingCallerIdDialog : SettingDialogFragment() {
    var listener: OnCallerIdSelectedListener? = null

    override fun getSettingName() = "Outgoing caller ID"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val args = requireArguments()

        val options = arrayOf<OutgoingCallerIdOption>(SubscriberDn, ConfiguredNumber)
        val optionDescs = arrayOfNulls<String>(options.size)
        for (i in options.indices) {
            optionDescs[i] = options[i].buildCallerIdLabel(this.requireContext())
        }
        val chosenOptionValue = args.getInt("outgoingCallerId")
        // Any value other than SubscriberDn's optionValue checks row 1 (ConfiguredNumber). A
        // missing key reads as 0 and follows the same comparison.
        val chosenOption = if (chosenOptionValue != options[0].optionValue) 1 else 0
        val builder = createCancelDialog()
        builder.setTitle(R.string.settings_outgoing_caller_id_title)
        val onClick = DialogInterface.OnClickListener { _, which ->
            listener?.onCallerIdSelected(options[which])
            dismiss()
        }
        builder.setSingleChoiceItems(optionDescs, chosenOption, onClick)
        return builder.create()
    }

    interface OnCallerIdSelectedListener {
        fun onCallerIdSelected(option: OutgoingCallerIdOption)
    }
}
