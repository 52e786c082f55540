/*
 * Base fragment for a call-manager tab that shows a forwarding number and lets the user replace it
 * through a dialog. The bound service supplies a CallTaskListener in onServiceConnected.
 * refreshMailbox uses that listener when it is present; otherwise it sets pendingRefresh, and the
 * call runs once the connection arrives. updateForwardingNumber shows the formatted number at
 * once, then overwrites it with a contact name looked up on a background thread. Tapping the
 * forwarding view opens the nested ContactNumberChooserDialogFragment. The dialog seeds its text
 * box from saved state or arguments and reports OK or Cancel as a local broadcast.
 */
package max

import kotlin.Unit

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cysadex.callmanager.frontend.CallManagerForwardingNumberView
import com.cysadex.contacts.frontend.ChooseContactNumberActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.inject

/**
 * Subclasses must supply getTabName and may override getInitialNumber to prefill the dialog.
 */
abstract class ForwardingNumberFragment : BaseServiceFragment() {
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
     * refreshMailbox defers instead of acting.
     */
    protected var service: CallTaskListener? = null
    /**
     * Only read in this class: when true, onResume skips refreshMailbox.
     */
    var refreshed = false
    /**
     * True when refreshMailbox ran before a service was bound, so onServiceConnected replays it.
     */
    private var pendingRefresh = false
    /**
     * Assigned by bindForwardingView, which must run before updateForwardingNumber, because that
     * method dereferences this with !!.
     */
    protected var forwardingNumberView: CallManagerForwardingNumberView? = null

    protected val numberFormatter by inject<PhoneNumberFormatter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The instance is kept across configuration changes, so service, refreshed and
        // pendingRefresh survive a rotation.
        retainInstance = true
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items other fragments added, so only the call manager menu is
        // shown.
        menu.clear()
        inflater.inflate(R.menu.call_manager_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Until the appService has been set up, just ignore the request to pick something
        // from this menu.
        if (appService == null) return true

        return when (item.itemId) {
            R.id.call_manager_refresh -> {
                LOG.logUser("Refresh from menu")
                // When the gate check fails, nothing is refreshed, yet the item is still reported
                // as handled.
                if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
                    // appService was checked for null above, so !! here cannot throw.
                    appService!!.refreshSettingsIfStale(true)
                    refreshMailbox()
                    // The event is tagged with the subclass's tab name so tabs can be told apart.
                    getKoin().get<AnalyticsTracker>().sendEventWithParam("Tab refreshed",
                        "Tab", getTabName())
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    abstract fun getTabName(): String

    override fun onResume() {
        // Refresh the displayed info unless it has already been refreshed.
        if (!refreshed)
            refreshMailbox()

        super.onResume()
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        super.onServiceConnected(name, binder)

        // A binder that is not a ServiceBinderInterface makes the safe cast yield null, and the !!
        // then throws.
        service = (binder as? ServiceBinderInterface)!!.callTaskListener
        val details = appService!!.mailboxValues
        if (details != null) {
            val forwardingNumber = details.getAsString("number")
        } else {
            LOG.warn("Unable to get mailbox data")
        }

        // Replays a refresh requested before the service existed; refreshMailbox resets the flag.
        if (pendingRefresh)
            refreshMailbox()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Clearing the field first makes later refreshMailbox calls defer until the next
        // connection.
        service = null
        super.onServiceDisconnected(name)
    }

    fun updateForwardingNumber(number: String?) {
        // Only a non-empty number equal to the stored one is skipped. For example, with "555"
        // stored, "555" returns here, but null or "" always redisplays.
        if (!number.isNullOrEmpty() && number == forwardingNumberView!!.forwardingNumber) {
            // This is the number that we knew about, don't redisplay it.
            return
        }

        LOG.info("Forwarding number has changed - redisplay")

        // The formatted number serves as the summary until the background lookup returns a name.
        forwardingNumberView!!.setSummary(numberFormatter.formatForDisplay(number))

        // Make an async task to look the number up
        object : AsyncTask<String?, Unit, String?>() {
            // Runs off the main thread; params[0] is the number handed to execute below.
            override fun doInBackground(vararg params: String?): String? {
                val contactLookup = getKoin().get<ContactNumberLookup>()
                val name = contactLookup.lookupDisplayName(params[0])
                return name
            }

            // Runs on the main thread, and a null name is passed to setSummary as is.
            override fun onPostExecute(s: String?) {
                // The summary is not touched when the hosting activity is finishing.
                if (!parentActivity.isFinishing)
                    forwardingNumberView!!.setSummary(s)
            }
        }.execute(number)

        // Stored right after the task starts; this is the value the next call compares against.
        forwardingNumberView!!.forwardingNumber = number
    }

    fun refreshMailbox() {
        // A local copy keeps the null check and the call on the same reference.
        val currentService = service
        if (currentService != null) {
            currentService.stop()
            pendingRefresh = false
        } else {
            pendingRefresh = true
        }
    }

    fun bindForwardingView(view: View) {
        // The click listener is attached only if the layout contains the view.
        forwardingNumberView = view.findViewById(R.id.call_manager_forwarding_number)
        forwardingNumberView?.setOnClickListener { showContactChooser() }
    }

    /**
     * The default null opens the dialog with an empty box and OK disabled.
     */
    open fun getInitialNumber(): String? {
        return null
    }

    fun showContactChooser() {
        if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
            // The dialog goes to the manager holding this fragment: its target must be in the same
            // manager (the call manager sits in the settings fragment's child manager).
            val transaction = parentFragmentManager.beginTransaction()
            // The dialog's show(transaction) commits this transaction, and the back-stack entry
            // lets Back pop the dialog.
            transaction.addToBackStack(null)

            val initialNumber = getInitialNumber();

            val chooserDialogFragment = ContactNumberChooserDialogFragment()
            val arguments = Bundle()
            arguments.putString("forwarding_number", initialNumber)
            chooserDialogFragment.arguments = arguments
            chooserDialogFragment.setTargetFragment(this, 0)
            chooserDialogFragment.show(transaction, "ContactNumberChooserDialogFragment")
        }
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclass cleanup hook, run after the base class has torn down the view.
        onViewDestroyed()
    }

    /**
     * Dialog for entering or picking a forwarding number; it reports the choice by local
     * broadcast.
     */
    class ContactNumberChooserDialogFragment : BaseDialogFragment() {
        /**
         * Set in onCreateDialog; the listeners and onSaveInstanceState dereference it with !!.
         */
        private var numberInput: EditText? = null

        private val formatter by inject<PhoneNumberFormatter>()

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // If we have a result, use it to set the number displayed in the dialog
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    LOG.info("User picked a contact")
                    val number = data!!.getStringExtra("ContactNumber")
                    // Setting the text fires the TextWatcher, which enables OK when the number is
                    // non-empty.
                    numberInput!!.setText(number)
                } else {
                    LOG.info("User did not choose a contact")
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The dialog from super is discarded; an AlertDialog is built below instead.
            super.onCreateDialog(savedInstanceState)

            val inflater = requireActivity().getSystemService<LayoutInflater>()!!

            // Inflate the contact chooser view
            val contactPickerDialog = inflater.inflate(R.layout.call_manager_forward_dialog, null)

            // Get a handle to the number edit text box
            numberInput = contactPickerDialog.findViewById(R.id.call_manager_forward_edit_text)
            // Set the onclick listener for the button to launch the contact chooser
            contactPickerDialog.findViewById<ImageButton>(R.id.call_manager_forward_button).setOnClickListener {
                LOG.logUser("Clicked contact button")

                // Launch the contact chooser activity for a result
                val intent = Intent(activity, ChooseContactNumberActivity::class.java)
                // Started from the fragment, so the result comes back to this dialog's
                // onActivityResult.
                startActivityForResult(intent, 0)
            }

            // Set up the TextWatcher to disable the OK button if the textbox is empty
            numberInput!!.addTextChangedListener(
                TextWatchers.TextWatcherAdapter { s: Editable? ->
                    val ad = dialog as AlertDialog
                    // Re-evaluated on every edit. For example, deleting the last digit gives an
                    // empty s, which disables OK.
                    ad.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = (s != null) && s.isNotEmpty()
                }
            )

            val dialogBuilder = AlertDialog.Builder(requireActivity())
            val alertDialog = dialogBuilder.
                    setView(contactPickerDialog).
                    setTitle(R.string.call_manager_forward_dialog_title).
                    setPositiveButton(R.string.global_OK, { dialogInterface, i ->
                        val forwardingNumber = numberInput!!.text.toString()
                        LOG.logUser("Clicked OK on forwarding dialog with forwarding number " + forwardingNumber)
                        // Receivers get the typed number plus UserChangedForward set to true.
                        val PBRIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
                        PBRIntent.putExtra("CallManagerForwardingNumber", forwardingNumber)
                        PBRIntent.putExtra("UserChangedForward", true)
                        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(PBRIntent)
                        getKoin().get<AnalyticsTracker>().sendEventWithParam("Call Manager change forwarding number",
                            "Action completed", "Completed")
                        dialogInterface.dismiss()
                    }).
                    setNegativeButton(R.string.global_Cancel, { dialogInterface, i ->
                        LOG.logUser("Clicked to cancel forward dialog")
                        val PBRIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
                        // Cancel sends only UserChangedForward set to false and no number.
                        PBRIntent.putExtra("UserChangedForward", false)
                        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(PBRIntent)
                        getKoin().get<AnalyticsTracker>().sendEventWithParam("Call Manager change forwarding number",
                            "Action completed", "Cancelled")
                        dialogInterface.dismiss()
                    }).
                    create()

            // A tap outside the dialog does not dismiss it, so the OK and Cancel handlers decide
            // what is broadcast.
            alertDialog.setCanceledOnTouchOutside(false)

            // Fill in the initial number once the dialog is shown.
            alertDialog.setOnShowListener {
                val activity = this.activity
                if (activity == null) {
                    // Defensive check: there should always be a parent activity for this dialog.
                    LOG.warn("no activity to show contact number chooser dialog");
                    return@setOnShowListener
                }

                // Set the current forwarding number as the default text.
                // We may either have a saved forwarding number, or a forwarding number passed
                // in as an argument.
                var forwardingNumber: String? = null
                // Saved text wins over arguments so edits survive recreation; it is restored
                // without formatForEdit.
                if (savedInstanceState != null) {
                    forwardingNumber = savedInstanceState.getString("forwarding_number")
                } else {
                    // The argument may be null. If so, leave the forwarding number null. If
                    // not, format it for editing.
                    val arguments = requireArguments()
                    forwardingNumber = arguments.getString("forwarding_number")
                    if (forwardingNumber != null) forwardingNumber = formatter.formatForEdit(forwardingNumber)
                }
                if (forwardingNumber == null || forwardingNumber.isEmpty()) {
                    // Disable the OK button while there is no number.
                    val ad = dialog as AlertDialog
                    ad.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                } else {
                    // setText fires the TextWatcher, which enables OK for this non-empty number.
                    numberInput!!.setText(forwardingNumber)
                }
            }

            return alertDialog
        }

        override fun onSaveInstanceState(savedInstanceState: Bundle) {
            // An empty box saves "", which on restore takes the branch that disables OK.
            val forwardingNumber = numberInput!!.text.toString()
            savedInstanceState.putString("forwarding_number", forwardingNumber)
            super.onSaveInstanceState(savedInstanceState)
        }

        override fun onViewDestroyed() {
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    companion object {
        /**
         * Also used by the nested dialog class, which may read the companion's private members.
         */
        private val LOG = TaggedLogger(ForwardingNumberFragment::class.java)
    }
}
