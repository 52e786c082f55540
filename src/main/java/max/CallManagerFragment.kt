/*
 * Displays and edits call manager settings: refreshUi maps a BcmState onto the selection,
 * visibility and enabled flags of rows in the inflated layout. While the fragment is resumed, a
 * local broadcast receiver handles three actions: a state change, a user selection and a rejected
 * forwarding number. State changes, resume and service connection all go through refreshFromState,
 * which reads appService's voicemailConfig and passes it to refreshUi. User changes are sent
 * through service.onCompleted with a SettingsCallback, and profile picks are also shown on the
 * rows before sending. onCreateView must run before onStart, onResume or refreshUi, because they
 * all read the lateinit mainView.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cysadex.callmanager.frontend.CallManagerStatusRow
import com.cysadex.callmanager.frontend.CallManagerStatusRowNotTinted
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.get

/**
 * Shows the call manager settings.
 */
class CallManagerFragment : ForwardingNumberFragment() {

    /**
     * Assigned in onCreateView, and every findViewById in this class goes through it, so reading
     * it before the view is inflated throws UninitializedPropertyAccessException.
     */
    lateinit var mainView: View
    /**
     * Non-null only between onResume and onPause; onPause unregisters it and clears it, so each
     * resume builds and registers a fresh receiver.
     */
    private var receiver: LocalBroadcastReceiver? = null

    /**
     * Logs requests to the server that failed.
     */
    internal class SettingsCallback : SettingsCallbacks.SendCallback {
        override fun onSuccess() {
            // Nothing to do on success
        }

        /**
         * Only logs the message; nothing here changes the rows that were already updated before
         * the send.
         */
        override fun onFailure(errorMessage: String?) {
            LOG.warn("BCM send gave error $errorMessage")
        }
    }

    /**
     * Opens the priority callers list or the phones to ring list.
     */
    internal class ListClickListener(var index: Int, var host: CallManagerFragment) : View.OnClickListener {

        override fun onClick(v: View) {

            // The index picks the detail screen: 0 opens the priority callers list and 1 opens the
            // phones list, which are the only values onStart passes; any other index throws.
            when (index) {
                0 ->
                    // Show the priority callers list
                {
                    LOG.logUser("Show priority list")
                    showDetail(host, CallManagerInfoFragment())
                }

                1 ->
                    // Select which phones should ring
                {
                    LOG.logUser("Show phone numbers list")
                    showDetail(host, PhonesListFragment())
                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Returned by getTabName so it can be compared with the visible tab's tag.
     */
    private val bcmTag = Tab.BCM.toString()

    /**
     * Gets string to compare to our Tab tag to see if we are visible
     *  @return tab tag
     */
    override fun getTabName(): String {
        return bcmTag
    }

    /**
     * Alters the UI so that the checkboxes reflect the settings in the current
     * profile of the user.
     * It also enables or disables entire rows depending on the profile.
     *
     * @param data the current BCM state.
     */
    fun refreshUi(data: BcmState) {
        LOG.info("Reshowing UI")
        // When bcmEnabled is false the method changes nothing, and every view keeps whatever state
        // it had before.
        if (data.general.bcmEnabled) {
            val generalSettings = data.bcmSettings
            val dndAvailable = generalSettings.dndAvailable
            val ringMultipleNumbers = data.ringSettings.multiRing
            val ringNumberVisible = data.forwarding.forwardingVisible
            val dndOn = generalSettings.dndOn

            // Configure the Available/DND buttons
            val availableSelector = mainView.findViewById<View>(R.id.bcm_available_selector)
            // The Available and DND selectors always get opposite states; for example, dndOn =
            // true selects DND and deselects Available.
            availableSelector.isSelected = !dndOn
            val dndSelector = mainView.findViewById<View>(R.id.bcm_dnd_selector)
            dndSelector.isSelected = dndOn
            // The selected state above is set even when the DND selector is hidden because
            // dndAvailable is false.
            dndSelector.visibility = if (dndAvailable)
                View.VISIBLE
            else
                View.GONE

            // Show DND options only if DND is on and schedulable
            val dndOptionsVisible = dndOn && generalSettings.dndSchedulable
            val dndContainer = mainView.findViewById<View>(R.id.bcm_dnd_container)
            dndContainer.visibility = if (dndOptionsVisible)
                View.VISIBLE
            else
                View.GONE

            // Priority callers
            val priorityCallers = generalSettings.allowPriorityCallers

            // Priority callers check box
            val priorityCallersCheckBox = mainView.findViewById<View>(R.id.bcm_allow_priority_callers_checkbox) as CheckBox
            priorityCallersCheckBox.isChecked = priorityCallers

            // Priority callers list
            val priorityCallersList = mainView.findViewById<TextView>(R.id.bcm_priority_callers_list_title)

            TextLinkUtils.applyTextColors(priorityCallers, priorityCallersList, null)

            // DND allow/disallow priority callers
            val dndAllowsPriorityCallers = priorityCallers || !dndOn
            val forwardingNumber = data.forwarding.forwardingNumber
            val forwardingNumberEmpty = forwardingNumber.isNullOrEmpty()

            if (dndAllowsPriorityCallers) {
                // Configure Ring account phone
                val forwardNumberLayout = mainView.findViewById<View>(R.id.ring_account_phone_text)
                // Selected only when ringAccountPhone is set and forwarding is off. For example,
                // ringAccountPhone = true with forwardingEnabled = true leaves this row unselected
                // while the forward row shows as selected.
                forwardNumberLayout.isSelected = data.ringSettings.ringAccountPhone && !data.forwarding.forwardingEnabled

                // Configure Ring at once
                val ringAllPhonesTogether = mainView.findViewById<CallManagerStatusRow>(R.id.ring_all_phones_together_text)
                ringAllPhonesTogether.isSelected = data.ringSettings.ringTogether
                // When multiRing is false, both the ring-together and ring-in-order rows are
                // hidden, but their selected states are still applied.
                ringAllPhonesTogether.visibility = if (ringMultipleNumbers)
                    View.VISIBLE
                else
                    View.GONE

                // Configure Ring in order
                val ringAllPhonesInOrder = mainView.findViewById<CallManagerStatusRow>(R.id.ring_all_phones_in_order_text)
                ringAllPhonesInOrder.isSelected = data.ringSettings.ringInOrder
                ringAllPhonesInOrder.visibility = if (ringMultipleNumbers)
                    View.VISIBLE
                else
                    View.GONE

                // Configure 'Ring another number'
                val forwardTo = mainView.findViewById<CallManagerStatusRow>(R.id.forward_to_another_number)
                forwardTo.isSelected = data.forwarding.forwardingEnabled
                forwardTo.visibility = if (ringNumberVisible)
                    View.VISIBLE
                else
                    View.GONE
                // Visibility depends only on forwardingVisible; the row is disabled whenever the
                // forwarding number is null or "".
                forwardTo.isEnabled = !forwardingNumberEmpty
            }

            // forwardingNumberView comes from the superclass, and the !! throws if it is null
            // here. The view is shown only when both flags hold; for example, forwardingVisible =
            // true but DND blocking priority callers hides it.
            forwardingNumberView!!.visibility = if (ringNumberVisible && dndAllowsPriorityCallers)
                View.VISIBLE
            else
                View.GONE
            // Runs whether or not the forwarding view is visible, so the shown number always
            // tracks the state.
            updateForwardingNumber(data.forwarding.forwardingNumber)

            val phonesToRingList = mainView.findViewById<View>(R.id.bcm_phones_to_ring_list)
            val phonesToRingListTitle = mainView.findViewById<TextView>(R.id.bcm_phones_to_ring_list_title)
            // The phones list is enabled, with a black title, only when ring-in-order or
            // ring-together is on; ringing only the account phone leaves it disabled and gray.
            val anyRingTypeEnabled = data.ringSettings.let {
                it.ringInOrder || it.ringTogether
            }
            phonesToRingList.isEnabled = anyRingTypeEnabled
            phonesToRingListTitle.setTextColor(if (anyRingTypeEnabled) Color.BLACK else Color.GRAY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass result is discarded; this fragment uses R.layout.bcm, and
        // bindForwardingView is given that view before it is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        mainView = inflater.inflate(R.layout.bcm, container, false)
        bindForwardingView(mainView)
        return mainView
    }

    /**
     * Unregistering before super.onPause means no broadcasts from this receiver are handled while
     * the fragment is paused.
     */
    override fun onPause() {
        receiver?.unregister()
        receiver = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Register for broadcasts
        receiver = object : LocalBroadcastReceiver() {
            // Each of these three actions is matched by one branch in onReceive; other actions
            // never reach it.
            override fun getIntentFilter(): IntentFilter {
                    val filter = IntentFilter()
                    filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED")
                    filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
                    filter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.FORWARDING_NUMBER_REJECTED")
                    return filter
                }

            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED" -> {
                        // Rereads the whole configuration instead of using data from the intent.
                        refreshFromState()
                    }
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER" -> {
                        // A user-change broadcast that has no extras throws here.
                        intent.extras!!.let { extras ->
                            val setForwarding = extras.getBoolean(
                                "UserChangedForward",
                                false
                            )

                            // When UserChangedForward is true, only the reformatted forwarding
                            // number is sent, and any profile name in the extras is ignored.
                            if (setForwarding) {
                                val formatter = numberFormatter
                                val formattedNumber =
                                    formatter.formatForContact(extras.getString("CallManagerForwardingNumber"))
                                LOG.info("Forwarding number number reformatted to formattedNumber")

                                sendSettings(null, null, formattedNumber)
                            } else {
                                // A missing profile name does nothing, and valueOf throws
                                // IllegalArgumentException for a name that is not a
                                // CallManagerProfile constant.
                                extras.getString("CallManagerProfileName")?.let { profileName ->
                                    val profile = CallManagerProfile.valueOf(profileName)
                                    // When this gate check returns false, neither the rows nor the
                                    // server are updated.
                                    if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {

                                        // Show the new selection straight away
                                        val forwardNumberLayout = mainView.findViewById<View>(R.id.ring_account_phone_text) as CallManagerStatusRow
                                        val ringAllPhonesTogether = mainView.findViewById<View>(R.id.ring_all_phones_together_text) as CallManagerStatusRow
                                        val ringAllPhonesInOrder = mainView.findViewById<View>(R.id.ring_all_phones_in_order_text) as CallManagerStatusRow
                                        val forwardTo = mainView.findViewById<View>(R.id.forward_to_another_number) as CallManagerStatusRow
                                        val availableSelector = mainView.findViewById<View>(R.id.bcm_available_selector) as CallManagerStatusRowNotTinted
                                        val dndSelector = mainView.findViewById<View>(R.id.bcm_dnd_selector) as CallManagerStatusRowNotTinted
                                        // DEFAULT and DND drive the Available/DND pair, and the
                                        // other profiles drive the four ring rows. For example,
                                        // RING_ORDER selects only the in-order row, deselects the
                                        // other three and leaves the Available/DND pair as it was.
                                        val dndOn = profile == CallManagerProfile.DEFAULT || profile == CallManagerProfile.DND
                                        if (dndOn) {
                                            availableSelector.isSelected = profile == CallManagerProfile.DEFAULT
                                            dndSelector.isSelected = profile == CallManagerProfile.DND
                                            val dndContainer = mainView.findViewById<View>(R.id.bcm_dnd_container)
                                            // The DND container is shown only for DND; DEFAULT
                                            // hides it.
                                            dndContainer.visibility = if (profile == CallManagerProfile.DND)
                                                View.VISIBLE
                                            else
                                                View.GONE
                                        } else {
                                            forwardNumberLayout.isSelected =
                                                profile == CallManagerProfile.RING_ACCOUNT
                                            ringAllPhonesTogether.isSelected =
                                                profile == CallManagerProfile.RING_TOGETHER
                                            ringAllPhonesInOrder.isSelected =
                                                profile == CallManagerProfile.RING_ORDER
                                            forwardTo.isSelected =
                                                profile == CallManagerProfile.RING_FORWARD
                                        }
                                        // Sends only the profile, with the priority and forwarding
                                        // arguments null; a failure is just logged by
                                        // SettingsCallback.
                                        service!!.onCompleted(profile, null, null, SettingsCallback())
                                    }
                                }
                            }
                        }
                    }
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.FORWARDING_NUMBER_REJECTED" -> {
                        // A rejected number only shows a toast; the UI is not refreshed here.
                        Toaster(context).showToastById(R.string.call_manager_forwarding_number_rejected)
                    }
                }
            }
        }
        // Registering before refreshing means changes broadcast after this point are caught, while
        // the refresh picks up anything that changed while the fragment was paused.
        receiver!!.register()
        refreshFromState()
    }

    override fun getInitialNumber(): String {
        return try {
            // A null forwarding number or a MailboxException both give ""; a null appService is
            // not covered by the catch.
            appService!!.voicemailConfig.forwarding.forwardingNumber ?: ""
        } catch (e: MailboxException) {
            ""
        }
    }

    /**
     * refreshFromState does nothing while appService is null, so this call fills the UI once the
     * service binds after onResume.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        refreshFromState()
    }

    override fun onStart() {
        super.onStart()

        // Priority callers
        val priorityCallersList = mainView.findViewById<View>(R.id.bcm_priority_callers_list)
        val phonesToRingList = mainView.findViewById<View>(R.id.bcm_phones_to_ring_list)

        // Enable the "allow priority callers" checkbox
        val allowPriorityCallersWidget = mainView.findViewById<View>(R.id.bcm_allow_priority_callers)
        // The checkbox row may be absent from the layout; the two list click listeners below are
        // set either way.
        if (allowPriorityCallersWidget != null) {
            val allowPriorityCallers = allowPriorityCallersWidget.findViewById<CheckBox>(R.id.bcm_allow_priority_callers_checkbox)
            allowPriorityCallers.setOnCheckedChangeListener { _, isChecked ->
                try {
                    val currentAllowPriorityCallers = appService!!.voicemailConfig.bcmSettings.allowPriorityCallers
                    // setChecked from refreshUi also fires this listener, so comparing with the
                    // stored value stops an unchanged setting from being logged, tracked and sent
                    // again.
                    if (currentAllowPriorityCallers != isChecked) {
                        LOG.logUser(
                            if (isChecked)
                                "Allowing priority callers"
                            else
                                "Not allowing priority callers"
                        )
                        get<AnalyticsTracker>().sendEventWithParam(
                            "BCM change allow priority callers",
                            "Priority callers",
                            if (isChecked)
                                "Allow priority callers"
                            else
                                "No priority callers"
                        )
                        // Sends only the priority-caller flag; profile and forwarding number are
                        // null.
                        service!!.onCompleted(null, isChecked, null, SettingsCallback())
                    }
                } catch (e: MailboxException) {
                }
            }
        }

        priorityCallersList.setOnClickListener(ListClickListener(0, this))
        phonesToRingList.setOnClickListener(ListClickListener(1, this))
    }

    /**
     * Only forwardingNumber reaches service.onCompleted; the profile and priority arguments are
     * passed to it as null.
     */
    fun sendSettings(button: CallManagerProfile?, allowPriorityCallers: Boolean?, forwardingNumber: String?) {
        service!!.onCompleted(null, null, forwardingNumber, SettingsCallback())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses requireView, so this depends on the view created in onCreateView.
        val toolbar = requireView().findViewById<MaxToolbar>(R.id.toolbar)

        toolbar.setUpToolbar(
            activity as AppCompatActivity,
            R.string.call_manager_toolbar_title,
            setDisplayShowTitleEnabled = true
        )
    }

    /**
     * Synchronise with data sent by the server.
     * Should be called when the data changes.
     */
    private fun refreshFromState() {
        // Does nothing while appService is null, and a MailboxException leaves the UI as it was.
        appService?.let { mailboxService ->
            try {
                val profile = mailboxService.voicemailConfig
                refreshUi(profile)
            } catch (ignore: MailboxException) {
            }
        }
    }

    companion object {
        private val LOG = TaggedLogger(CallManagerFragment::class.java)

        fun showDetail(host: CallManagerFragment, fragment: Fragment) {
            // The !! throws if the host is not attached to an activity.
            val t = host.activity?.supportFragmentManager!!
                    .beginTransaction()

            // Replace whatever is in the content view with this fragment.
            t.replace(android.R.id.content, fragment, "detail")

            // Add to the back stack and apply the changes
            t.addToBackStack(null)
            t.commit()
        }
    }
}
