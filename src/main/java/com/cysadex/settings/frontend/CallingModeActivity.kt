/*
 * Shows and edits calling settings. onCreate wires each row to shared listener classes, each given
 * its own integer index, and sets up the toolbar and a tinted HTML info line. onResume pushes
 * fresh calling-mode, cellular-state and caller-id values into the view model's LiveData.
 * Observers are attached only in onServiceConnected, so the screen is drawn once the app service
 * is bound, when LiveData hands each new observer its latest value. Changes go back through the
 * bound service or the view model's account, and static companion helpers copy the public state
 * fields onto the views.
 */
package com.cysadex.settings.frontend

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.get
import org.koin.core.component.inject

import max.AccountListener
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.FeatureGate
import max.CallMethod
import max.CallingModeCheckListener
import max.CallingModeClickListener
import max.CallingModeCosOption
import max.CallingModeListener
import max.CallingModeScreenUpdater
import max.CallingModeViewModel
import max.CallListDao
import max.ImPreferences
import max.AccountTypes
import max.NavigationClickListener
import max.OutgoingCallerIdDialog
import max.OutgoingCallerIdOption
import max.OverlayParamsFactory
import max.PartyNumber
import max.RingtoneUpdater
import max.ServiceBinderInterface
import max.SettingsCallbacks
import max.TaggedLogger
import max.Toaster
import max.fromHtml

class CallingModeActivity : AppServiceBindingActivity(),
        OutgoingCallerIdDialog.OnCallerIdSelectedListener {

    /**
     * Read by the companion helpers: the two "allowed" flags decide whether native voice can be
     * changed and whether the Wi-Fi-only row is shown, and wifiOnlyChecked is the state copied
     * onto that row's toggle.
     */
    var nativeVoiceAllowed = false
    var wifiOnlyAllowed = false
    var selectedCallingMode: String? = null
    var wifiOnlyChecked = false
    var enabledState: Boolean = false
    private var callLogDatabase: CallListDao? = null

    val viewModel: CallingModeViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calling_mode)

        findViewById<MaxToolbar>(R.id.callingModeToolbar).run {
            setSupportActionBar(this)
            // settingsState is still null here, so the first title set is always
            // calling_options_title.
            updateTitle()
            setBackNavigation()
            setNavigationOnClickListener(NavigationClickListener(this@CallingModeActivity))
        }

        findViewById<SettingsView>(R.id.callRingtone).run {
            // The listener classes are reused with a distinct index per row: 0 to 5 for clicks and
            // 0 and 1 for the radio buttons.
            setOnClickListener(CallingModeClickListener(0, this@CallingModeActivity))
            setOnLongClickListener(callLogDumpListener)
        }

        (findViewById<SwitchSettingsView>(R.id.onlyMakeCallsOnWiFi)).setOnClickListener(
                CallingModeClickListener(1, this@CallingModeActivity))
        (findViewById<SwitchSettingsView>(R.id.inCallFeatures)).setOnClickListener(
                CallingModeClickListener(2, this@CallingModeActivity))
        (findViewById<TextView>(R.id.callingModeCellularInfoDescription)).setOnClickListener(
                CallingModeClickListener(3, this@CallingModeActivity))
        findViewById<SettingsView>(R.id.callingModeAdvancedOptions).run {
            setOnClickListener(CallingModeClickListener(4, this@CallingModeActivity))
        }
        findViewById<SettingsView>(R.id.callOutgoingCallerId).run {
            setOnClickListener(CallingModeClickListener(5, this@CallingModeActivity))
        }
        (findViewById<AppCompatRadioButton>(R.id.callSettingRadioButtonCellular)).setOnCheckedChangeListener(CallingModeCheckListener(0, this))
        (findViewById<AppCompatRadioButton>(R.id.callSettingRadioButtonInternet)).setOnCheckedChangeListener(CallingModeCheckListener(1, this))

        // The learn-more text is wrapped in a font tag coloured with the brand primary colour
        // minus its alpha byte, then substituted into the info string and parsed with fromHtml.
        findViewById<TextView>(R.id.callingModeCellularInfoDescription).text =
                getString(R.string.calling_mode_cellular_info,
                "<font color=\"#" + Integer.toHexString(getColor(R.color.BRAND_COLOR_PRIMARY) and 0x00ffffff) + "\">" + getString(R.string.calling_mode_learn_more) + "</font>").fromHtml()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so the values are current each time the screen returns to the
        // foreground.
        viewModel.callingModeLiveData.value = viewModel.getCallingModeAndOutgoingType()
        viewModel.cellularStateLiveData.value = viewModel.getCellularState()
        viewModel.outgoingCallerIdLiveData.value = viewModel.getOutgoingCallerId()
    }

    override fun onServiceConnected(
            name: ComponentName?,
            service: IBinder?
    ) {
        super.onServiceConnected(name, service)
        val bridge = service as? ServiceBinderInterface
        // The binder must implement ServiceBinderInterface. The dao stays null until this point,
        // so the long-click action does nothing before binding.
        callLogDatabase = bridge!!.getFavouriteDao()

        // Registered after binding and tied to this activity's lifecycle; each observer receives
        // the current value on registration, which includes the values set in onResume.
        viewModel.callingModeLiveData.observe(this, CallingModeScreenUpdater<Any>(this))
        viewModel.ringtoneLiveData.observe(this, RingtoneUpdater(this))
        viewModel.cosOptionLiveData.observe(this, AccountListener(0, this))
        viewModel.callMethodLiveData.observe(this, AccountListener(1, this))
        viewModel.cellularStateLiveData.observe(this, AccountListener(2, this))
        viewModel.nativeVoiceLiveData.observe(this, AccountListener(3, this))
        viewModel.inCallFeaturesLiveData.observe(this, AccountListener(4, this))
        viewModel.outgoingCallerIdLiveData.observe(this, CallingModeListener<Any>(this))
        // Set when overlays are turned on without the permission: opens the system screen once.
        viewModel.requestOverlayPermissionLiveData.observe(this) { request ->
            if (request == true) {
                // Reset before launching because LiveData redelivers its last value when the
                // activity becomes active again, and a stale true would reopen the settings screen
                // on return.
                viewModel.requestOverlayPermissionLiveData.value = false
                startActivity(Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    var settingsState: CallingModeCosOption? = null

    fun updateTitle() {
        val cosOption = settingsState
        // The calling-mode title is used only when a loaded option allows both VoIP and native
        // calling; a null or any other option gives the calling-options title.
        supportActionBar?.setTitle(if (cosOption != null && cosOption.voipAndNative) R.string.calling_mode_title else R.string.calling_options_title)
    }

    private val settingsStoreLazy = inject<OverlayParamsFactory>()
    var settingsNavigator: CallMethod? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 34 is handled, and the analytics event is
        // sent even when no ringtone URI came back.
        if (resultCode == RESULT_OK && requestCode == 34) {
            if (data != null) {
                data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)?.let {
                    val ringtone = it.toString()
                    logger.logUser("Changed ringtone")
                    // The URI is stored as a string under "call ringtone", and the LiveData is
                    // refilled from the view model so the row shows the saved choice.
                    get<ImPreferences>().putString("call ringtone", ringtone)
                    viewModel.ringtoneLiveData.value = viewModel.getRingtone()
                }
            }
            get<AnalyticsTracker>().sendEventWithParam(
                    "Setting changed",
                    "Setting changed",
                    "Call ringtone"
            )
        }
    }

    /**
     * The count persists for the activity's life. Every second long click logs, calls
     * endTransaction on the dao if it is bound, and resets the count. Returning true consumes the
     * long click.
     */
    private val callLogDumpListener = object : View.OnLongClickListener {
        var longClickCount = 0

        override fun onLongClick(v: View): Boolean {
            longClickCount += 1
            if (longClickCount == 2) {
                logger.logUser("Long clicked to dump Call Log database")
                callLogDatabase?.endTransaction()
                longClickCount = 0
            }
            return true
        }
    }

    override fun onCallerIdSelected(m: OutgoingCallerIdOption) {
        // The change is attempted only when the gate check passes, and serviceApi must already be
        // bound here.
        if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
            serviceApi!!.changeOutgoingCallerId(m, object : SettingsCallbacks.SendCallback {
                override fun onSuccess() {
                    // LiveData.value may only be set on the main thread, so the preference write,
                    // LiveData update and row refresh are posted there; the analytics call below
                    // stays on the callback's thread.
                    runOnUiThread {
                        logger.logUser("Set outgoing caller id to $m")
                        AccountTypes.putString("outgoing caller id", m.optionName)
                        viewModel.outgoingCallerIdLiveData.value = m
                        updateCallerIdSetting(this@CallingModeActivity)
                    }
                    get<AnalyticsTracker>().sendEventWithParams(
                            "Setting changed",
                            "Setting changed",
                            "Outgoing caller ID",
                            "Caller ID",
                            m.optionName
                    )
                }

                override fun onFailure(s: String?) {
                    s?.let {
                        Toaster(this@CallingModeActivity).showToast(it)
                    }
                }
            })
        }
    }

    companion object {
        @JvmField val logger = TaggedLogger(CallingModeActivity::class.java)

        @JvmStatic
        fun setNativeVoiceEnabled(activity: CallingModeActivity, enabled: Boolean) {
            if (activity.nativeVoiceAllowed) {
                logger.info("Set native voice enabled: $enabled")

                val viewModel = activity.viewModel
                val values = ContentValues(2)
                values.put("native_voice_enabled", enabled)
                viewModel.account.updateMailboxValues(values)
                viewModel.nativeVoiceLiveData.value = viewModel.getNativeVoiceEnabled()
                logger.info("Restart SipManager for native voice changes to take effect")
                val unregisterIntent = Intent(activity, AppService::class.java)
                unregisterIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER"
                activity.startService(unregisterIntent)
                val registerIntent = Intent(activity, AppService::class.java)
                registerIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER"
                activity.startService(registerIntent)
            }
        }

        @JvmStatic
        fun updateOnlyWifiSetting(activity: CallingModeActivity) {
            if (activity.wifiOnlyAllowed) {
                logger.info("User is allowed to select 'Only on Wi-Fi', " +
                        "set toggle to ${if (activity.wifiOnlyChecked) "checked" else "unchecked"}.")
                activity.findViewById<SwitchSettingsView>(R.id.onlyMakeCallsOnWiFi).setChecked(activity.wifiOnlyChecked)
                activity.findViewById<LinearLayout>(R.id.onlyMakeCallsOnWiFiWrapper).visibility = View.VISIBLE
            } else {
                logger.info("User is not allowed to select 'Only on Wi-Fi' so hide setting")
                activity.findViewById<LinearLayout>(R.id.onlyMakeCallsOnWiFiWrapper).visibility = View.GONE
            }
        }

        @JvmStatic
        fun updateCallerIdSetting(activity: CallingModeActivity) {
            val myCallerId = activity.viewModel.outgoingCallerIdLiveData.value
            if (myCallerId == null || myCallerId == PartyNumber) {
                activity.findViewById<SettingsView>(R.id.callOutgoingCallerId).visibility = View.GONE
            } else {
                activity.findViewById<SettingsView>(R.id.callOutgoingCallerId).visibility = View.VISIBLE
                activity.findViewById<SettingsView>(R.id.callOutgoingCallerId).value =
                        myCallerId.buildCallerIdLabel(activity)
            }
        }
    }
}
