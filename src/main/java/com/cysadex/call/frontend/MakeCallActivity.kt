package com.cysadex.call.frontend

import android.app.ActivityManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.ctd.frontend.CTDCallStatusActivity
import com.cysadex.engine.AppService
import max.AnalyticsTracker
import max.AppPermission
import max.AppServiceBindingActivity
import max.CallMethod
import max.CallMethodDialogFragment
import max.ContactNumberLookup
import max.CosFeatureGate
import max.CtdSourceDialogFragment
import max.KeyValueFlag
import max.MessageList
import max.NetworkRepository
import max.ContactPermission
import max.AccountTypes
import max.MyPhones
import max.NativeCellCaller
import max.NativeOnlyNumberList
import max.ParamsMap
import max.PermissionCallback
import max.PermissionGroup
import max.PermissionManager
import max.PhoneNumberFormatter
import max.PpsDataStore
import max.RegistrationRepository
import max.ServiceBinderInterface
import max.TaggedLogger
import max.Toaster
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * This is a transparent activity - it is started by a call to Intent.CALL
 * (or a subclass). It reads the incoming number from the intent, then
 * decides how to make the call (according to the outgoingCallType setting)
 * and tells the call service to make the call.
 */
class MakeCallActivity : AppServiceBindingActivity(), PermissionCallback {
    // The currently selected call type.
    var callType: CallMethod? = null

    private var callService: MessageList? = null

    private val lookupUriResolver: ContactNumberLookup by inject()
    private val numberFormatter: PhoneNumberFormatter by inject()
    private val featureFlags: CosFeatureGate by inject()
    private val callManager: NativeCellCaller by inject()
    private val settings: NetworkRepository by inject()

    // This activity is both the requesting activity and the callback for permission results.
    private val permissionHelper: PermissionManager =
        get { parametersOf(this@MakeCallActivity, this@MakeCallActivity) }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onPermissionResult()
    }

    override fun onPermissionsResult(allGranted: Boolean) {
        if (allGranted) {
            // Uses the number saved to "last target number" in placeCall, because the permission
            // result arrives after placeCall has returned and its local number is gone.
            startVoipCall(AccountTypes.getString("last target number", ""))
        } else {
            // Permissions were refused, so the activity closes without placing a call or setting a
            // result.
            finish()
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // Read after super so that serviceApi is bound; if the state is null and no override extra
        // is present, callType stays null and the activity finishes.
        val registrationState = serviceApi!!.mailboxValues
        val binder = (service as? ServiceBinderInterface)!!
        callService = binder.messageList

        // An intent override takes precedence over the service's outgoingCallType setting.
        if (intent.hasExtra("outgoing_call_type")) {
            // Call type has been overridden on the intent extra so use this.
            callType = intent.getSerializableExtra("outgoing_call_type") as? CallMethod
            LOG.info("Got outgoing calling type $callType override on intent extra")
        } else if (registrationState != null) {
            callType = serviceApi!!.outgoingCallType
        }

        if (callType != null) {
            placeCall()
        } else {
            finish()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        super.onServiceDisconnected(name)
    }

    fun handleDialogClose(dialog: DialogInterface) {
        // While the call type is still ASK, the dialog is only cancelled and the activity stays
        // open; otherwise it finishes with RESULT_FIRST_USER.
        if (callType == CallMethod.ASK) {
            dialog.cancel()
        } else {
            dialog.dismiss()
            setResult(RESULT_FIRST_USER)
            finish()
        }
    }

    /**
     * Place the call to the number in the intent, using the selected call type.
     */
    fun placeCall() {
        LOG.info("Make call of type: $callType")

        val callIntent = intent

        // Monkey test runs may only place calls when explicitly allowed.
        if (ActivityManager.isUserAMonkey() &&
            !AccountTypes.getSharedPreferences().getBoolean("Banana-" + ContactPermission.CALLS.name, false)) {
            finish()
            return
        }

        // Extract the phone number to dial.
        val intentStr = "Intent is $callIntent"
        if (callIntent.extras != null) {
            for (key in callIntent.extras!!.keySet()) {
                val s = "$key: ${callIntent.extras!!.get(key)}"
            }
        }

        val targetNumStr: String
        // For CALL_PRIVILEGED the number is the scheme-specific part of the data URI, so
        // "tel:12345" gives "12345". Other actions must carry EXTRA_PHONE_NUMBER or this throws.
        if ("android.intent.action.CALL_PRIVILEGED" == callIntent.action) {
            // Calls from the native dialer carry the number in the data URI.
            callIntent.dataString
            targetNumStr = callIntent.data!!.schemeSpecificPart

            // The analytics event at the end of placeCall reports this as the app location.
            callIntent.putExtra("calling_from", "NATIVEDIALER")
        } else {
            targetNumStr = callIntent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)!!
        }

        // Get the string displayed to the user to describe the call.
        val showCallingStrTo = callIntent.getStringExtra("display_string")

        // Get the contact lookup URI.
        val lookupUri = callIntent.getParcelableExtra<Uri>("lookup_uri")

        var targetNum = targetNumStr
        // For "12345,678" the post-dial part is ",678" and the network part is "12345". Only
        // "12345" is formatted, and ",678" is appended afterwards so the pause survives.
        if (callIntent.getBooleanExtra("format_before_dial", false) ||
            featureFlags.isNativeVoiceActive) {
            // This number needs to be formatted before it can be dialled.
            val postDialStr = PhoneNumberUtils.extractPostDialPortion(targetNum)
            // Strip the post-dial portion out so that it is preserved when the number
            // is formatted
            val networkPortion = PhoneNumberUtils.extractNetworkPortion(targetNum)
            // Format just the network portion
            targetNum = numberFormatter.formatE164(networkPortion)!! + postDialStr
            LOG.info("Formatted number before dialling $targetNum")
        }
        // Remember the last number called.
        AccountTypes.putString("last target number", targetNum)

        // A native-only number replaces any call type, whether from the extra or the setting, with
        // MOBILE_FALLBACK.
        if (NativeOnlyNumberList.isNativeOnly(targetNum)) {
            LOG.info("Native only number: $targetNum")

            // Requires the current registration entry to be a RegistrationRepository.Entry here; any other state throws.
            val registration =
                (get<RegistrationRepository>().activeMailbox as? RegistrationRepository.Entry)!!
            LOG.info("Registration state is ${registration.getState()}")

            // The SIM checks only choose what is logged; the call type becomes MOBILE_FALLBACK
            // either way.
            if (callManager.canUseSim()) {
                // We can make SIM calls
                val simState = callManager.telephonyManager.simState
                NativeCellCaller.LOG.info("SIM State: $simState")
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    // There's a SIM card ready
                    LOG.info("Using SIM in native dialer to make emergency call")
                } else {
                    LOG.info("Using native dialer to make emergency call")
                }
            } else {
                // Fallback dialer is the only option
                LOG.info("Using native dialer to make emergency call")
            }
            LOG.info("Using native dialer")

            callType = CallMethod.MOBILE_FALLBACK
            Toaster(this).showToastById(R.string.native_number_toast)
        }

        // This runs after the native-only override, so the type checked is the one actually used.
        // A failure event is sent only for VoIP.
        if (!callType!!.isCallPossible()) {
            setResult(RESULT_FIRST_USER)
            if (callType == CallMethod.VOIP) {
                val properties = ParamsMap()
                properties["err"] = "No network"
                get<AnalyticsTracker>().dispatch("Call failed", properties, null, false)
            }
            finish()
            return
        }

        when (callType!!) {
            CallMethod.VOIP -> {
                // VoIP needs the RECORD_AUDIO group. If it is missing, the call is started later
                // from onPermissionsResult.
                if (permissionHelper.areAllGranted(PermissionGroup.fromPermissions(REQUIRED_PERMISSIONS))) {
                    // Already have runtime permissions
                    startVoipCall(targetNum)
                } else {
                    // Need to request permissions
                    PermissionManager.LOG.info("Requesting permissions groups for permissions $REQUIRED_PERMISSIONS")
                    val permissionGroups = PermissionGroup.fromPermissions(REQUIRED_PERMISSIONS)
                    permissionHelper.requestPermissionGroups(
                        this@MakeCallActivity,
                        permissionGroups,
                        permissionGroups
                    )
                }
            }

            CallMethod.MOBILE_FALLBACK, CallMethod.NATIVE_VOICE ->
                // Make a call using the native dialler.
                if (featureFlags.isNativeVoiceActive) {
                    // The activity finishes from these callbacks, not directly after makeCall
                    // returns.
                    callManager.makeCall(
                        this@MakeCallActivity, targetNum, {
                            setResult(RESULT_OK)
                            finish()
                        }, {
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                    )
                } else {
                    callManager.makeCall(
                        this@MakeCallActivity, targetNum, {
                            setResult(RESULT_CANCELED)
                            finish()
                        }, {
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                    )
                }

            CallMethod.CTD -> {
                // Do CTD.

                // Look up the contact URI for the target phone number,
                // only if we didn't receive a valid Lookup URI with the Intent.
                val contactLookupUri: Uri?
                if (lookupUri != null) {
                    contactLookupUri = lookupUri
                } else {
                    contactLookupUri = lookupUriResolver.lookupUri(targetNum)
                }

                // Requires a non-null registration state, including when the call type came from
                // the intent extra.
                val ctdPrefs = serviceApi!!.mailboxValues!!

                val mailboxNumber = get<PpsDataStore>().getUsername()

                val lastCtdNumberPrefs = ctdPrefs.getAsInteger("ctd_call_from")

                // We have a previous number, which the user has selected before.
                var ctdSourcePair: KeyValueFlag? = null
                // ctd_call_from is a 1-based index into the saved source numbers, so a stored 2
                // selects myPhones[1]. A missing value or 0 means no earlier choice.
                if (lastCtdNumberPrefs != null && lastCtdNumberPrefs > 0) {
                    val myPhonesString = ctdPrefs.getAsString("ctd_source_numbers")
                    val myPhones = MyPhones.getPhonesArray(this, myPhonesString, mailboxNumber)
                    ctdSourcePair = myPhones[lastCtdNumberPrefs - 1]
                }

                val ctdSourceNum = ctdSourcePair?.second

                // The saved choice is reused only if it still has a non-empty number; otherwise
                // the user picks a source.
                if (ctdSourcePair != null && !ctdSourceNum.isNullOrEmpty()) {
                    // If the last number the user made a call with is still a valid
                    // number, then launch the CTDCallStatusActivity here.
                    launchCtdCallStatus(ctdSourcePair.second!!, ctdSourcePair.first!!, targetNum, showCallingStrTo, contactLookupUri)
                } else {
                    // Get the sourceNumber from user.
                    val myPhonesString = ctdPrefs.getAsString("ctd_source_numbers")
                    // Added to the back stack so that back dismisses the dialog.
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.addToBackStack(null)
                    val dialog = CtdSourceDialogFragment()
                    val arguments = Bundle()
                    arguments.putString("target_number", targetNum)
                    arguments.putString("target_name", showCallingStrTo)
                    arguments.putString("mailbox_number", mailboxNumber)
                    arguments.putString("my_phones_string", myPhonesString)
                    dialog.arguments = arguments
                    dialog.show(transaction, "GetSourceDialogFragment")
                }
            }

            CallMethod.ASK -> {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.addToBackStack(null)
                val df = CallMethodDialogFragment()
                // Show the dialog and get the result.
                df.show(transaction, "AskDialogFragment")
            }
        }

        // Sent from every branch that gets this far, including while a permission request or
        // dialog is still pending.
        get<AnalyticsTracker>().sendEventWithParams(
            "Make call",
            "Calling with",
            callType!!.analyticsName,
            "App location",
            callIntent.getStringExtra("calling_from"))
    }

    /**
     * Fires an Intent to launch CTDCallStatusActivity.
     *
     * @param sourcePhoneNumber The source phone number.
     * @param sourcePhoneName   The source phone name.
     * @param targetPhoneNumber The target phone number.
     * @param targetDisplayString The target string to display to the user.
     * @param targetLookupUri   The optional Contact Lookup URI associated with
     * the target phone number.
     */
    fun launchCtdCallStatus(
        sourcePhoneNumber: String,
        sourcePhoneName: String, targetPhoneNumber: String,
        targetDisplayString: String?,
        targetLookupUri: Uri?
    ) {
        // Launch CTDCallStatusActivity.
        LOG.info("Firing Intent to launch CTDCallStatusActivity")
        val intent = Intent(this, CTDCallStatusActivity::class.java)
        intent.putExtra("CTDTargetNumber", targetPhoneNumber)
        intent.putExtra("CTDTargetString", targetDisplayString)
        intent.putExtra("CTDSourceNumber", sourcePhoneNumber)
        intent.putExtra("CTDSourceName", sourcePhoneName)
        if (targetLookupUri != null) {
            // Sent as a string, and left out entirely when there is no URI.
            intent.putExtra("ContactLookupUri", targetLookupUri.toString())
        }
        startActivity(intent)
        // Launching a CTD call turns off the My Phones hint.
        AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ShowMyPhonesHint", false)

        setResult(RESULT_OK)
        finish()
    }

    /**
     * Starts an Intent to make a VoIP call.
     *
     * @param targetNumber The number to be called.
     */
    fun startVoipCall(targetNumber: String?) {
        LOG.info("Starting VOIP call to $targetNumber")
        // A non-zero result code means failure; the error text is read from the "err" key that
        // createErrorBundle writes, with "Unknown" as the fallback.
        val receiver = object:ResultReceiver(null) {
            protected override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                LOG.info("onReceiveResult")
                if (resultCode != 0) {
                    val errorCode = if (resultData != null) resultData.getString("err") else null
                    val error = errorCode ?: "Unknown"
                    LOG.info("Unable to make VoIP call")
                    setResult(RESULT_FIRST_USER)
                    val properties = ParamsMap(2)
                    properties["err"] = error
                    properties["dir"] = "out"
                    get<AnalyticsTracker>().dispatch("Call failed", properties, null, false)
                } else {
                    LOG.info("Successfully attempted to make VoIP call")
                    setResult(RESULT_OK)
                }
                finish()
            }
        }
        val intent = Intent(this, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CALL"
        // The service reports back through this receiver, and the activity stays open until a
        // result arrives.
        intent.putExtra("result_receiver", receiver)

        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, targetNumber)
        startService(intent)
    }

    companion object {
        private val LOG = TaggedLogger(MakeCallActivity::class.java)

        private val REQUIRED_PERMISSIONS = listOf(AppPermission.MICROPHONE)

        /**
         * Builds a result bundle carrying the given error.
         *
         * @param res The error to report.
         */
        @JvmStatic
        fun createErrorBundle(res: String): Bundle {
            // "err" is the key that startVoipCall's receiver reads.
            val bundle = Bundle()
            bundle.putString("err", res)
            return bundle
        }
    }
}
