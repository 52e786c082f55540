/*
 * Call manager screen. It shows the profile selector, the forwarding number and the
 * forward-on-no-answer checkbox from CallManagerStore. A local receiver, registered in onResume
 * and unregistered in onPause, handles two broadcasts. On a server-side change it reloads the
 * view. On a user change it writes the intent's extras to MailboxSettings, then either validates
 * and sends them or reverts to callManagerData, the last known-good snapshot. refreshView draws
 * only once both the service and the view exist, so onResume, onServiceConnected and the receiver
 * all call it.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.cysadex.callmanager.frontend.CallManagerStateSelector
import com.cysadex.callmanager.frontend.EasyCallManagerForwardNoAnswerView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.context.GlobalContext

class EasyCallManagerFragment : ForwardingNumberFragment() {

    /**
     * Non-null only between onResume and onPause.
     */
    private var callManagerReceiver: CallManagerReceiver? = null
    private val profileName = Tab.ECM.toString()

    private var stateSelector: CallManagerStateSelector? = null
    private var noAnswerCheckbox: EasyCallManagerForwardNoAnswerView? = null
    /**
     * Last known-good settings. They are set on the first service connection, on server changes
     * and after a successful send. revert dereferences them with !!, so they must be set before a
     * user change arrives.
     */
    private var callManagerData: SimpleIcmSettings? = null
    private lateinit var mainView: View

    override fun getTabName(): String = profileName

    override fun getInitialNumber(): String? = CallManagerStore.instance.current().forwardingNumber

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mainView = inflater.inflate(R.layout.ecm, container, false)
        bindForwardingView(mainView)

        stateSelector = mainView.findViewById(R.id.call_manager_state_selector)
        noAnswerCheckbox = mainView.findViewById(R.id.ecm_forward_no_answer)
        return mainView
    }

    override fun onPause() {
        callManagerReceiver?.let {
            try {
                it.unregister()
                // The field is cleared only when unregistering succeeds; the next onResume
                // replaces it in either case.
                callManagerReceiver = null
            } catch (e: IllegalArgumentException) {
                LOG3.error("Couldn't unregister receiver as not registered $e")
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        CallManagerReceiver().also {
            it.register()
            callManagerReceiver = it
        }

        // Every resume pushes the current settings to the server before redrawing.
        CallManagerStore.instance.sendToServer()
        refreshView()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // An existing snapshot is kept on reconnect, so unsent edits do not become the revert
        // target.
        if (callManagerData == null)
            callManagerData = CallManagerStore.instance.current()
        refreshView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = this.view?.findViewById<MaxToolbar>(R.id.toolbar)
        // The toolbar is looked up in the inflated ecm layout; the !! throws if R.id.toolbar is
        // absent there.
        toolbar!!.setUpToolbar(activity as AppCompatActivity, R.string.call_manager_toolbar_title, MaxToolbar.NavigationButton.BACK, true)
    }

    private inner class CallManagerReceiver : LocalBroadcastReceiver() {

        override fun getIntentFilter(): IntentFilter {
                val filter = IntentFilter()
                filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED")
                filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
                return filter
            }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED" == action) {
                callManagerData = CallManagerStore.instance.current()
                refreshView()
            } else if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER" == action) {
                val callManagerStore = CallManagerStore.instance

                // Copy the user's changes from the intent into the stored settings
                val preferences = GlobalContext.get().get<MailboxSettings>()
                val extras = intent.extras
                // Only extras present in the intent are written; absent ones leave the stored
                // value untouched.
                if (intent.hasExtra("CallManagerProfileName")) {
                    preferences.putString("key.profile", extras!!.getString("CallManagerProfileName"))
                }
                if (intent.hasExtra("CallManagerForwardingNumber")) {
                    val number = extras!!.getString("CallManagerForwardingNumber")
                    // The number is stored in its edit format, not as received.
                    val reformattedNumber = GlobalContext.get().get<PhoneNumberFormatter>().formatForEdit(number)
                    CallManagerStore.LOG.info("Forwarding number reformatted to $reformattedNumber")
                    preferences.putString("key.forward", reformattedNumber)
                }
                if (intent.hasExtra("EcmForwardNoAnswer")) {
                    preferences.putBoolean("key.forwardOnNoAnswer", extras!!.getBoolean("EcmForwardNoAnswer"))
                }

                refreshView()
                // When this check fails, nothing is sent and the store reverts to the snapshot.
                if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
                    val newData = callManagerStore.current()

                    // `?.isEmpty() != false` is true for both null and "". For example, profile
                    // FORWARD with a null number enters this branch.
                    if (isValidConfiguration(newData) && newData.forwardingNumber?.isEmpty() != false) {
                        LOG3.info("Forwarding number required but not given")

                        // There are three outcomes. UserChangedForward true shows a toast and the
                        // chooser. Present but false reverts to the snapshot. Absent shows only
                        // the chooser. Because hasExtra is checked first, the getBooleanExtra
                        // defaults never apply.
                        if (intent.hasExtra("UserChangedForward") && intent.getBooleanExtra("UserChangedForward", true)) {
                            LOG3.info("User has changed forward number to bad value")
                            Toaster(parentActivity).showToastById(R.string.ecm_must_have_forward)
                            showContactChooser()
                            refreshed = true
                            return
                        } else if (intent.hasExtra("UserChangedForward") && !intent.getBooleanExtra("UserChangedForward", false)) {
                            LOG3.info("User pressed cancel with no valid forward number")

                            LOG3.info("Reverting to last good data")
                            callManagerStore.revert(callManagerData!!)
                            refreshView()
                            refreshed = false
                            return
                        } else {
                            LOG3.info("Show dialog - invalid configuration")

                            refreshed = true
                            showContactChooser()
                            return
                        }
                    }

                    LOG3.info("Sending valid ECM data to server")
                    // After a valid send, the service is started and the new settings become the
                    // revert snapshot.
                    callManagerStore.sendToServer()
                    service!!.start()
                    refreshed = false
                    callManagerData = callManagerStore.current()
                } else {
                    LOG3.info("Unable to send ECM data to server - reverting")

                    LOG3.info("Reverting to last good data")
                    callManagerStore.revert(callManagerData!!)
                    refreshView()
                }
            }
        }
    }


    /**
     * True only when calls get forwarded. DEFAULT with forwardOnNoAnswer gives true, DEFAULT
     * without it gives false, FORWARD gives true, and any other profile gives false. refreshView
     * enables the number field only in the true cases.
     */
    private fun isValidConfiguration(data: SimpleIcmSettings): Boolean {
        val profile = data.profile
        return profile == SimpleIcmSettings.Profile.DEFAULT && data.forwardOnNoAnswer ||
                profile == SimpleIcmSettings.Profile.FORWARD
    }

    private fun refreshView() {
        // Returns early until both the service is bound and the view is inflated; callers rely on
        // calling it repeatedly.
        if (appService == null || stateSelector == null) return // View not created yet

        val data = CallManagerStore.instance.current()
        stateSelector!!.setCorrectSelection(data.profile)
        forwardingNumberView!!.setEnabled(isValidConfiguration(data))
        updateForwardingNumber(data.forwardingNumber)
        noAnswerCheckbox!!.setChecked(data.forwardOnNoAnswer)
        // The no-answer checkbox can be edited only under the DEFAULT profile, but it always shows
        // the stored value.
        noAnswerCheckbox!!.setEnabled(SimpleIcmSettings.Profile.DEFAULT == data.profile)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val LOG3 = TaggedLogger(EasyCallManagerFragment::class.java)
    }
}
