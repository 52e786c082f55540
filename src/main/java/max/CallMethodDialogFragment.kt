/*
 * Shows a single-choice dialog listing each available call method for the hosting
 * MakeCallActivity, which must be the host because onCreateDialog casts to it. Picking a row
 * stores the matching method as the activity's callType and asks the activity to place the call.
 * Backing out by cancel or the Cancel button logs it, dismisses the dialog and finishes the
 * activity with result code 1.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.call.frontend.MakeCallActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class CallMethodDialogFragment : BaseDialogFragment() {

    /**
     * Runs when the dialog is cancelled instead of a method being chosen, and ends the host the
     * same way the Cancel button does.
     */
    override fun onCancel(dialog : DialogInterface) {
        LOG.logUser("Cancelled select call method with back button")
        val activity = requireActivity()
        dialog.dismiss()
        activity.setResult(1)
        activity.finish()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        val activity = requireActivity() as MakeCallActivity
        val callMethodOptionStrings = ArrayList<String>(4)
        // Filled in the same order as the display strings so that a row position maps straight
        // back to its method.
        val callMethods = ArrayList<CallMethod>(4)
        for (callMethod in CallMethod.availableMethods()) {
            callMethodOptionStrings.add(callMethod.getDisplayName(activity))
            callMethods.add(callMethod)
        }
        val callMethodOptions = callMethodOptionStrings.toTypedArray()
        val builder = AlertDialog.Builder(activity, R.style.dialogRadioButtons)
        builder.setTitle(R.string.make_call_dialog_title)
        // BUTTON_POSITIVE is -1 and sits in the checked-item slot, so no row starts preselected.
        builder.setSingleChoiceItems(
            callMethodOptions,
            DialogInterface.BUTTON_POSITIVE,
            CallMethodClickListener(activity, callMethods)
        )
        builder.setNegativeButton(getString(R.string.global_Cancel), CancelClickListener(activity))
        return builder.create()
    }

    class CancelClickListener(private val activity: MakeCallActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            LOG.logUser("Cancelled select call method with cancel button")
            dialog.dismiss()
            activity.setResult(1)
            activity.finish()
        }
    }

    class CallMethodClickListener(
        private val activity: MakeCallActivity,
        private val callMethods: ArrayList<CallMethod>
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // which is the tapped row's position, so it indexes the method the user saw in that
            // row.
            activity.callType = callMethods[which]
            activity.placeCall()
        }
    }

    companion object {
        val LOG = TaggedLogger(CallMethodDialogFragment::class.java)
    }
}
