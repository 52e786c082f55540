/*
 * Lets the user choose how outgoing calls are placed (VoIP, mobile, callback or ask) and which
 * number callbacks come from. Each choice is written to the account's mailbox values and reported
 * to analytics. The view model's two LiveData streams are observed only after the app service
 * connects, and onResume pushes a fresh callback-number selection every time. updateRadioButtons
 * uses settingsState and outgoingType to decide which buttons and sections show, and it may call
 * setOutgoingType itself.
 */
package com.cysadex.settings.frontend

import org.koin.androidx.viewmodel.ext.android.getViewModel

import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Spanned
import android.view.View
import android.widget.RadioButton
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.ctd.frontend.CallbackNumbersActivity
import kotlinx.android.synthetic.main.activity_calling_mode_advanced_options.*
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.CallMethod
import max.CallbackNumberDialog
import max.CallbackNumbersObserver
import max.CallbackNumbersProvider
import max.CallingModeCosOption
import max.CallingModeOptionsObserver
import max.HtmlUtils
import max.NativeCellCaller
import max.TaggedLogger

class CallingModeAdvancedOptionsActivity : AppServiceBindingActivity() {

    /**
     * Created on first access with no locking; every shown access comes from UI callbacks on the
     * main thread.
     */
    val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<CallbackNumbersProvider>() as CallbackNumbersProvider
    }
    /**
     * Until this is non-null, updateRadioButtons returns without changing anything. This class
     * only reads settingsState, outgoingType, pendingIndex, label, askIndex and callbackNumbers,
     * and never assigns them.
     */
    var settingsState: CallingModeCosOption? = null
    /**
     * The setter is renamed on the JVM because its default name would clash with the
     * setOutgoingType(CallMethod) method below.
     */
    @set:JvmName("setOutgoingTypeField") var outgoingType: CallMethod? = null
    lateinit var radioButtons: List<RadioButton>
    var pendingIndex = 0
    var label = ""
    var askIndex = 0
    var callbackNumbers = listOf<String>()

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calling_mode_advanced_options)

        radioButtons = listOf<RadioButton>(
                callingModeAdvancedOptionsVoip,
                callingModeAdvancedOptionsMobile,
                callingModeAdvancedOptionsCallback,
                callingModeAdvancedOptionsAsk
        )

        callingModeAdvancedOptionsToolbar.setUpToolbar(this, R.string.calling_mode_advanced_options_activity_title)

        for (button: RadioButton in radioButtons) {
            button.setOnClickListener { v ->
                when (v.id) {
                    R.id.callingModeAdvancedOptionsVoip -> {
                        setOutgoingType(CallMethod.VOIP)
                    }
                    R.id.callingModeAdvancedOptionsMobile -> {
                        setOutgoingType(CallMethod.MOBILE_FALLBACK)
                    }
                    R.id.callingModeAdvancedOptionsCallback -> {
                        setOutgoingType(CallMethod.CTD)
                    }
                    R.id.callingModeAdvancedOptionsAsk -> {
                        setOutgoingType(CallMethod.ASK)
                    }
                }
            }
        }

        // Set up the preference option click handlers
        callbackNumbersSetting.setOnClickListener {
            // With no callback numbers yet, the numbers screen opens with the AddMyPhone extra set
            // to true; otherwise it opens without extras.
            if (callbackNumbers.isEmpty()) {
                startActivity(Intent(this, CallbackNumbersActivity::class.java).putExtra("AddMyPhone", true))
            } else {
                startActivity(Intent(this, CallbackNumbersActivity::class.java))
            }
        }

        defaultCallbackNumberSetting.setOnClickListener {
            if (callbackNumbers.isEmpty()) {
                startActivity(Intent(this, CallbackNumbersActivity::class.java).putExtra("AddMyPhone", true))
            } else {
                // pendingIndex is the preselected row, and the row the user picks comes back
                // through ctdCallFromListener.onSelected.
                val fragment = CallbackNumberDialog.create(label, callbackNumbers, pendingIndex, ctdCallFromListener)
                fragment.show(supportFragmentManager, CallbackNumberDialog::class.java.simpleName)
            }
        }

        callingModeAdvancedOptionsDescription.setOnClickListener {
            val intent = Intent(this, LearnMoreCallbackActivity::class.java)
            startActivity(intent)
        }
    }

    public override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        super.onServiceConnected(className, service)

        // Observers are attached only after the service connects. A value set earlier in onResume
        // is still delivered, because LiveData hands its latest value to a newly active observer.
        viewModel.callingModeLiveData.observe(this, CallingModeOptionsObserver<Any>(this))
        viewModel.selection.observe(this, CallbackNumbersObserver(this))
    }

    override fun onResume() {
        super.onResume()
        val model = viewModel
        // The selection is rebuilt on every resume so it reflects numbers changed while another
        // screen, such as CallbackNumbersActivity, was in front.
        model.selection.setValue(model.createSelection())
    }

    val ctdCallFromListener = object : CallbackNumberDialog.CallbackNumberSelectedListener {
        override fun onSelected(choice: Int) {
            val model = viewModel
            val allCallbackNumbers = model.loadNumbers()
            // Maps a dialog row to a stored number index. Rows 0..n-2 map to indexes 1..n-1, and
            // the last row maps to 0. For 3 numbers the list is [1, 2, 0], so choice 0 stores 1
            // and choice 2 stores 0. With no numbers the list is just [0].
            val optionNumbers = (1..allCallbackNumbers.size - 1).toMutableList().also { it.add(0) }
            val selectedNumber = optionNumbers[choice]

            val values = ContentValues(1)
            values.put("ctd_call_from", selectedNumber)
            model.account.updateMailboxValues(values)
            // Writes the new ctd_call_from value, requests a mailbox sync, then rebuilds the
            // selection so the next dialog shows the new choice.
            model.account.requestMailboxSync()
            model.selection.setValue(model.createSelection())

            // The analytics label keys on the dialog row, not the stored index. Because askIndex
            // is checked after 0, the label is Account if both are 0.
            val option: String = when (choice) {
                0 -> "Account"
                askIndex -> "Ask"
                else -> "Other number"
            }
            (GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker)
                    .sendEventWithParams("Setting changed", "Setting changed", "Outgoing CTD with", "CTD call with", option)
        }
    }

    fun buildLearnMoreText(): Spanned {
        val learnMoreText = getString(R.string.calling_mode_learn_more)
        // Show the "learn more" text in the brand colour
        val colour = "#" + Integer.toHexString(getColor(R.color.BRAND_COLOR_PRIMARY) and 0xffffff)
        val text = "<font color=\"$colour\">$learnMoreText</font>"
        val brandName = getString(R.string.BRAND_NAME)
        val newLines = "<br/><br/>"
        // The string resource takes the brand name, two line breaks and the coloured link as its
        // arguments, and HtmlUtils turns the markup into styled text.
        val formattedString = getString(R.string.calling_mode_advanced_options_callback, brandName, newLines, text)
        return HtmlUtils.fromHtml(formattedString)
    }

    fun updateRadioButtons() {
        // If the options haven't loaded yet then leave for now.
        if (settingsState == null) return
        // The callback section shows only when the type is CTD, or when it is ASK and the account
        // supports callback. For VOIP or MOBILE_FALLBACK the section is hidden and the description
        // stops taking clicks.
        if ((outgoingType != CallMethod.ASK || !settingsState!!.supportsCallback) &&
                outgoingType != CallMethod.CTD) {
            callingModeAdvancedOptionsCallbackAllowedWrapper.setVisibility(View.GONE)
            callingModeAdvancedOptionsDescription.setClickable(false)
        } else {
            callingModeAdvancedOptionsCallbackAllowedWrapper.setVisibility(View.VISIBLE)
            callingModeAdvancedOptionsDescription.setClickable(true)
        }

        // Set the defaults
        radioButtons.forEach { it.setVisibility(View.GONE) }
        // Ask is always shown, and each other button is shown below only when the device or
        // account allows it.
        callingModeAdvancedOptionsAsk.setVisibility(View.VISIBLE)

        val callMethods = (GlobalContext.get().get(NativeCellCaller::class, null, null) as NativeCellCaller).hasTelephonyFeature()
        if (callMethods) {
            LOG.info("Show mobile radio button")
            callingModeAdvancedOptionsMobile.setVisibility(View.VISIBLE)
        }
        if (settingsState!!.supportsCallback) {
            LOG.info("Show callback radio button")
            callingModeAdvancedOptionsCallback.setVisibility(View.VISIBLE)
        }
        if (settingsState!!.voipOnly) {
            LOG.info("Show voip radio button")
            callingModeAdvancedOptionsVoip.setVisibility(View.VISIBLE)
        }

        // Since Ask is always visible, a count of 2 means exactly one real method is available.
        // The whole chooser is then hidden and that method is set directly, checking CTD first,
        // then VOIP, then MOBILE_FALLBACK.
        if (radioButtons.count { it.visibility == View.VISIBLE } == 2){
            callingModeAdvancedOptionsRadioButtonsAndHeadingWrapper.setVisibility(View.GONE)

            if (callingModeAdvancedOptionsCallback.visibility == View.VISIBLE) {
                setOutgoingType(CallMethod.CTD)
            } else if (callingModeAdvancedOptionsVoip.visibility == View.VISIBLE) {
                setOutgoingType(CallMethod.VOIP)
            } else if (callingModeAdvancedOptionsMobile.visibility == View.VISIBLE) {
                setOutgoingType(CallMethod.MOBILE_FALLBACK)
            }
        }

        // Unless the account is callback-only, the first visible button gets the default-option
        // label, checked in Voip, Mobile, Callback, Ask order.
        if (settingsState!!.callbackOnly) {
            // Leave the button labels as they are
        } else {
            val retrievedButton = radioButtons.firstOrNull { it.visibility == View.VISIBLE }
            retrievedButton?.setText(getString(R.string.outgoing_call_option_default))
        }
    }

    fun setOutgoingType(newOutgoingType: CallMethod) {
        val model = viewModel
        // The old type comes from the LiveData value, not the outgoingType field, so the
        // comparison below uses what the view model last published.
        val oldOutgoingType = model.callingModeLiveData.value!!.outgoingType
        val oldName = oldOutgoingType?.getDisplayName(model.context)
        val newName = newOutgoingType.getDisplayName(model.context)
        CallbackNumbersProvider.LOG.debug("Set Outgoing Type to '$newName', was '$oldName'")
        // The type is stored as the enum's ordinal, so reordering CallMethod changes what stored
        // values mean. The write is skipped when the type is unchanged, but the analytics event
        // below is sent on every call.
        if (newOutgoingType != oldOutgoingType) {
            val values = ContentValues(2)
            values.put("outgoing_type", newOutgoingType.ordinal)
            model.account.updateMailboxValues(values)
            model.callingModeLiveData.value = model.getCallingModeAndOutgoingType()
        }
        (GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker)
                .sendEventWithParams("Setting changed", "Setting changed", "Outgoing call with", "Make call with", newOutgoingType.analyticsName)
    }

    val viewModel: CallbackNumbersProvider
        get() = viewModelLazy.value

    companion object {
        private val LOG = TaggedLogger(CallingModeAdvancedOptionsActivity::class.java)
    }
}
