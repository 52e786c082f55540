/*
 * Shows a list dialog of the user's own phone numbers for a call in a MakeCallActivity host, built
 * from the fragment arguments. Picking an enabled entry starts the CTD call status through the
 * activity. Picking a disabled entry opens CallbackNumbersActivity in add mode. Either choice
 * dismisses the dialog and finishes the activity, while cancel and back hand the dialog to
 * handleDialogClose.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.cysadex.call.frontend.MakeCallActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.ctd.frontend.CallbackNumbersActivity

/**
 * This dialog is used to choose a CTD source for the current call.
 */
class CtdSourceDialogFragment : BaseDialogFragment() {
    /**
     * The host must be a MakeCallActivity; any other host yields null, and the !! then throws.
     */
    override fun onCancel(dialog: DialogInterface) {
        log.logUser("Pressed back to cancel select CTD source")
        val activity = activity as? MakeCallActivity
        activity!!.handleDialogClose(dialog)
    }

    override fun onViewDestroyed() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val bundle = requireArguments()
        val targetNumber = bundle.getString("target_number")
        val targetName = bundle.getString("target_name")
        val mailboxNumber = bundle.getString("mailbox_number")
        val myPhonesString = bundle.getString("my_phones_string")
        val activity = activity as? MakeCallActivity
        // The my_phones_string argument must be present; the list is built from it and the
        // optional mailbox number.
        val keyValueFlags = MyPhones.getPhonesArray(activity!!, myPhonesString!!, mailboxNumber)

        // If there are fewer than 5 my-phones numbers configured, add an entry to the list which
        // allows the user to add an additional number.
        if (keyValueFlags.size < 5) {
            val addNumber = getString(R.string.ctd_add_new_phone)
            // The row has enabled set to false, and the click handler treats every disabled entry
            // as a request to add a phone.
            keyValueFlags.add(KeyValueFlag(addNumber, "", false))
        }

        val adapter = PhoneSourceAdapter(
            activity,
            keyValueFlags
        )

        val dialogBuilder = AlertDialog.Builder(
            activity
        )
        dialogBuilder.setTitle(R.string.call_me_on_title)
        dialogBuilder.setNegativeButton(getString(R.string.global_Cancel),
            DialogInterface.OnClickListener { dialog, id ->
                log.logUser("Pressed cancel to cancel select CTD source")
                activity.handleDialogClose(dialog)
            })
        dialogBuilder.setAdapter(adapter) { dialog, item ->
            val entry = keyValueFlags[item]
            if (entry.enabled) {
                log.logUser("Chose a CTD source number: $entry")
                val finalIntent = activity.intent
                val callActivity = activity
                // The target_number argument must be non-null here, along with both fields of the
                // chosen entry.
                callActivity.launchCtdCallStatus(
                    entry.second!!, entry.first!!, targetNumber!!, targetName,
                    finalIntent.getParcelableExtra<Uri>("lookup_uri")
                )
            } else {
                log.logUser("Chose to add a new phone")
                // Result code 1 is set before the add screen opens, because the activity finishes
                // right after.
                activity.setResult(1)
                val intent =
                    Intent(activity, CallbackNumbersActivity::class.java)
                intent.putExtra("AddMyPhone", true)
                startActivity(intent)
            }
            dialog.dismiss()
            activity.finish()
        }

        val dialog = dialogBuilder.create()

        dialog.setOnShowListener {
            // The hint flag defaults to true and is cleared on every show. The toast therefore
            // appears only on the first display, and only if myPhonesString equals the fixed
            // string checked here.
            if (AccountTypes.getBoolean(
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ShowMyPhonesHint",
                    true
                ) && "XXX:xxx" == myPhonesString
            ) { // This is our first time at the dialog, and the user has no my-phones number configured yet.
                Toaster(requireActivity()).showToastById(R.string.my_phones_settings_hint)
            }

            AccountTypes.putBoolean(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ShowMyPhonesHint",
                false
            )
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val log = TaggedLogger(CtdSourceDialogFragment::class.java)
    }
}
