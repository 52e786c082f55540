/*
 * Drives the main tab activity's start-up and resume checks, its error, crash and battery dialogs,
 * and logout. The host calls onCreate, then onServiceConnected once the engine service binds, then
 * onResume each time it returns to the foreground. Crash detection in onResume waits until
 * onServiceConnected has supplied an account interface. Koin helpers are looked up lazily on first
 * use. The battery whitelist state kept in the companion is shared by every instance in the
 * process, while a persisted preference carries over across restarts. onDestroy dismisses the
 * dialog held in activeDialog and cancels the task runner's scope.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.component.get

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.cysadex.engine.AppService
import com.cysadex.global.App
import com.cysadex.login.frontend.TermsActivity
import com.cysadex.settings.frontend.ReportAProblemActivity
import com.cysadex.pjsip.PJSUA
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Objects

open class MainTabHelper(
    val activity: AppCompatActivity)
    : EmptyMarker2, KoinComponent {

    /** The engine service's binder and account, once the host activity is connected to it. */
    var serviceBinder: ServiceBinderInterface? = null
    var accountInterface: AccountInterface? = null
    var messageList: MessageList? = null

    /**
     * Each helper below is fetched from Koin the first time its delegating property is read, not
     * when the helper is constructed.
     */
    private val accountHelperLazy = lazy { get<BrandingUtils>() }
    private val accountHelper: BrandingUtils by accountHelperLazy

    private val taskRunnerLazy = lazy { get<LoginStateUpdater>() }
    private val taskRunner: LoginStateUpdater by taskRunnerLazy

    private val eulaHelperLazy = lazy { get<LoginPrefs>() }
    private val eulaHelper: LoginPrefs by eulaHelperLazy

    private val permissionHelperLazy = lazy { get<OverlayParamsFactory>() }
    private val permissionHelper: OverlayParamsFactory by permissionHelperLazy

    /**
     * Holds the last dialog built by onCreate, showLogoutBlockedDialog or DetailsClickListener. A
     * newer dialog overwrites the reference, and onDestroy dismisses only the one held here.
     */
    private var activeDialog: AlertDialog? = null

    companion object {
        @JvmField
        val LOG = TaggedLogger(MainTabHelper::class.java)
        private val logger = LOG

        /**
         * Persisted flag. Once it is true, later processes show the justification popup before the
         * system request instead of going straight to the request.
         */
        private const val PREF_BATTERY_OPT_DIALOG_SHOWN = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.BattOptWhitelistDisp"

        // Whether to request the battery whitelist on the next resume
        var pendingBatteryWhitelistRequest = false
        // Whether the battery whitelist dialogs have already been shown
        private var batteryDialogShown = false
    }

    fun hostActivity(): AppCompatActivity = activity

    /**
     * Until the host calls this, accountInterface and messageList are null, and the steps that use
     * them through ?. do nothing.
     */
    fun onServiceConnected(service: IBinder?, serviceApi: AccountInterface?) {
        // The as? cast gives null when the binder is not a ServiceBinderInterface, and messageList
        // then stays null as well.
        serviceBinder = service as? ServiceBinderInterface
        accountInterface = serviceApi
        messageList = serviceBinder?.messageList
    }

    fun onCreate(bundle: Bundle?) {
        val startIntent = activity.intent
        // The start intent may carry an error string resource id. The -1 default of getIntExtra is
        // never used, because hasExtra has already been checked.
        if (startIntent.hasExtra("error_message_id")) {
            logger.info("We've got an error message to show")
            val ad = AlertDialog.Builder(activity)
            ad.setTitle(R.string.error_dialog_title)
            ad.setMessage(startIntent.getIntExtra("error_message_id", -1))
            ad.setPositiveButton(R.string.global_OK, ErrorOkListener(startIntent))
            // The Details button is added only when details() returns a non-null string.
            val logs = accountHelper.details()
            if (logs != null) {
                ad.setNeutralButton(R.string.details, DetailsClickListener(this, logs))
            }
            activeDialog = ad.create()
            activeDialog!!.show()
        }

        // When requestIfNeeded returns false, the whitelist request runs at once; otherwise the
        // request is left to the lambda handed to it.
        if (!permissionHelper.requestIfNeeded(activity, UnitProvider.ZERO) { requestBatteryWhitelist() }) {
            requestBatteryWhitelist()
        }

        // Repeated-kill detection needs at least five recorded start-ups. The first entry is
        // treated as the oldest, and the warning fires when it is under 24 hours (86,400,000 ms)
        // old. For example, an oldest start 20 hours ago gives 72,000,000 < 86,400,000, so the
        // warning path runs.
        val startupTimes = StartupDateStore.loadStartupDates(activity)
        val startupLogger = StartupDateStore.logger
        startupLogger.info("Checking startup: have ${startupTimes.size} records")
        if (startupTimes.size >= 5) {
            val oldest = startupTimes[0]
            startupLogger.info("Oldest record is $oldest")
            val now = get<AppContext>().currentTimeMillis()
            if (now - oldest.time < 86400000L) {
                // The app has been started 5 or more times in the last 24 hours
                startupLogger.warn("Restarted 5 times in last 24 hours - possibly being killed repeatedly")
                for (i in startupTimes.indices) {
                    startupLogger.info("Startup time $i was: ${startupTimes[i]}")
                }
                get<AnalyticsTracker>().sendEvent("Repeated kills")
                    // The pause key defaults to now, so with no stored value now <= now holds and
                    // the dialog shows. Once the checkbox has stored Long.MAX_VALUE, the test
                    // fails for every time.
                    if (AccountTypes.getLong(
                            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RepeatedKillsPauseUntil", now
                        ) <= now
                    ) {
                        //We have not paused showing this dialog, so we should show it
                        val view = View.inflate(activity, R.layout.startup_check_repeated_kills_dialog, null)
                        val checkbox = view.findViewById(R.id.checkbox) as CheckBox
                        checkbox.setText(R.string.startup_check_repeated_kills_checkbox)
                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle(R.string.startup_check_repeated_kills_title)
                        builder.setMessage(activity.getString(R.string.startup_check_repeated_kills_message, activity.getString(R.string.BRAND_NAME)))
                        builder.setView(view)
                        builder.setPositiveButton(android.R.string.ok, RepeatedKillsClickListener(
                                checkbox, now)
                        )

                        val dialog = builder.create()
                        // A tap outside dismisses this dialog without running the OK listener, so
                        // the checkbox choice is not saved.
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
            }
        }
    }

    fun onDestroy() {
        activeDialog?.dismiss()
        // Only the task runner's scope is cancelled here. The onLoggedIn call from onResume runs
        // in the activity's lifecycleScope, which the activity cancels on its own.
        taskRunner.scope.cancel()
    }

    // Called when the main tab activity returns to the foreground. If we need an
    // EULA or terms & conditions then display them.
    fun onResume(tab: Tab?) {
        // Crash detection reports to the account interface, so it is skipped until the service has
        // connected.
        if (accountInterface != null) {
            checkCrashDetected()
        }

        if (!eulaHelper.needsEula()) {
            if (!eulaHelper.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsCarrierEULA", false)) {
                Objects.requireNonNull(eulaHelper.preferences)
            }
        } else {
            logger.info("Display new EULA to user")
            // The activity finishes after the terms screen starts, but the rest of onResume below
            // still runs in this same call.
            val terms = Intent(activity, TermsActivity::class.java)
            terms.putExtra("ShowCarrierEula", !eulaHelper.needsEula())
            if (tab != null) {
                terms.putExtra("TabId", tab)
            }
            activity.startActivity(terms)
            activity.finish()
        }

        activity.lifecycleScope.launch { taskRunner.onLoggedIn() }

        refreshRegistration()

        get<AnalyticsTracker>().reportRunning()

        // The flag is cleared before the request, so each time the flag is set, onResume makes at
        // most one request for it.
        if (pendingBatteryWhitelistRequest) {
            pendingBatteryWhitelistRequest = false
            requestBatteryWhitelist()
        }
    }

    /**
     * Shows an error dialog if PPS returned a fatal error or the user is not allowed to use the app.
     */
    fun onAccountStateChanged(userAllowed: Int) {
        // The two checks are independent, so a stored PPS error and a disallowed user can each
        // show an error dialog in the same call.
        if (AccountTypes.contains("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage") && !activity.isFinishing) {
            logger.warn("PPS has returned a fatal error")
            val error = AccountTypes.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage")
            showErrorDialog(error, false, R.string.notification_error_title)
        }

        // Only userAllowed == 0 counts as not allowed; any other value skips this dialog.
        if (userAllowed == 0 && !activity.isFinishing) {
            logger.warn("User not allowed to use application")
            val context = accountHelper.context
            val error = context.getString(R.string.ERROR_NOT_CONFIGURED)
            // upgrade is true only in this not-configured case and reaches the fragment as the
            // UPGRADE argument.
            showErrorDialog(error, true, R.string.ERROR_NOT_CONFIGURED_TITLE)
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////

    fun requestBatteryWhitelist() {
        val context = App.context
        val powerManager = context.getSystemService(PowerManager::class.java)!!
        // This is read before the flag is written below. A fresh install therefore goes straight
        // to the system prompt, and later processes show the justification popup first.
        val shouldShowBatteryJustification = AccountTypes.getBoolean(PREF_BATTERY_OPT_DIALOG_SHOWN, false)
        // batteryDialogShown lives in the companion, so the prompt appears at most once per
        // process, and never when the app is already exempt.
        if (!batteryDialogShown
                && !powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        ) {
            try {
                if (shouldShowBatteryJustification) {
                    showBatteryJustificationPopup()
                } else {
                    requestIgnoreBatteryOptimization()
                }

                // Both flags are set only when no ActivityNotFoundException was thrown, so a
                // failed attempt can be tried again on a later call.
                batteryDialogShown = true
                AccountTypes.putBoolean(PREF_BATTERY_OPT_DIALOG_SHOWN, true)
            } catch (e: ActivityNotFoundException) {
                logger.error("Unable to show battery dialog $e")
            }
        }
    }

    fun checkCrashDetected() {
        // Crash detection logic: the crash handler records the time of a critical error in its store
        val prefs = CrashHandler.loggerTracker
        // A stored value of 0 means no critical error has been recorded.
        val criticalErrorTime = prefs.getLong("critical error", 0)
        if (criticalErrorTime != 0L) {
            // The service is told about the error whenever the flag is set, even when the dialog
            // is skipped because the error is too old.
            accountInterface?.onCriticalError()
            // The dialog appears only within five minutes (300,000 ms) of the recorded error. An
            // error at time T shows it up to T + 299,999 ms.
            if (get<AppContext>().currentTimeMillis() < criticalErrorTime + 5 * 60 * 1000) {
                if (!PasswordExpiryChecker(App.context).expired) {
                    val ad = AlertDialog.Builder(activity)
                    ad.setTitle(R.string.crash_detected_dialog_title)
                    ad.setMessage(R.string.crash_detected_dialog_message)
                    ad.setPositiveButton(R.string.global_Yes, CrashYesClickListener(this))
                    ad.setNegativeButton(R.string.global_No, CrashNoClickListener)

                    val crashDetectedDialog = ad.create()
                    // A tap outside does not dismiss the dialog, so the user must answer Yes or
                    // No.
                    crashDetectedDialog.setCanceledOnTouchOutside(false)
                    crashDetectedDialog.show()
                } else {
                    logger.info("Password expired, not displaying CrashDetectedDialog.")
                }
            }

            // Note: always clear the flag, even if we don't show the dialog
            prefs.removeKey("critical error")
        }
    }

    /**
     * Open for overriding. Its OK button leads to the same system request that is used when no
     * justification is needed.
     */
    open fun showBatteryJustificationPopup() {
        logger.info("createBatteryJustificationPopup")
        val builder = AlertDialog.Builder(activity)
        with(builder) {
            setCancelable(true)
            setTitle(R.string.startup_check_battery_optimizations_title)
            val message = activity.getString(R.string.battery_optimization_justification_message,
                    activity.getString(R.string.BRAND_NAME))
            setMessage(message)
            setPositiveButton(android.R.string.ok) { _, _ -> requestIgnoreBatteryOptimization() }
        }

        builder.create().show()
    }

    fun showErrorDialog(error: String?, upgrade: Boolean, titleId: Int) {
        // The helper reaches ErrorDialogFragment through a static field instead of the bundle, so
        // the field is set before show.
        ErrorDialogFragment.sessionManager = this
        val dialog = ErrorDialogFragment()
        val args = Bundle()
        args.putString("ERROR_MESSAGE", error)
        args.putBoolean("UPGRADE", upgrade)
        args.putInt("TITLE_RES", titleId)
        dialog.arguments = args
        dialog.show(activity.supportFragmentManager, "")
    }

    fun logout() {
        // Reading accountHelper forces its lazy Koin lookup before the logout attempt.
        Objects.requireNonNull(accountHelper)
        attemptLogout()
    }

    fun attemptLogout() {
        val meetingController = serviceBinder?.meetingController
        val telephonyManager = App.context.getSystemService(TelephonyManager::class.java)
        // An off-hook native call blocks logout only when call recording is allowed; without that
        // feature, an ongoing native call does not count.
        val shouldBlockLogoutForOngoingRecordingCall = get<CosFeatureGate>().isCallRecordingAllowed() &&
                                                                   telephonyManager != null &&
                                                                   telephonyManager.callState == TelephonyManager.CALL_STATE_OFFHOOK
        val inVoipCall = PJSUA.isActiveCall()
        // Logout is blocked while a VoIP call or a native call is in progress
        if (inVoipCall ||
                (shouldBlockLogoutForOngoingRecordingCall)) {
            logger.logUser("Selected logout - but not allowed when call in progress")
            logger.info("In VoIP call: " + inVoipCall
                    + ", In native call: " + shouldBlockLogoutForOngoingRecordingCall)
            showLogoutBlockedDialog(
                    R.string.logout_block_when_call_in_progress_title,
                    R.string.logout_block_when_call_in_progress_message)
        }
        else if (meetingController != null && meetingController.isMeetingInProgress()) {
            logger.logUser("Selected logout - but not allowed when meeting in progress")
            showLogoutBlockedDialog(
                    R.string.meeting_in_progress_logout_title,
                    R.string.meeting_in_progress_logout_message)
        } else {
            logger.logUser("Selected logout - have account interface: $accountInterface")
            // If the service has not connected yet, accountInterface is null and no logout
            // happens.
            accountInterface?.logOut("User")
        }
    }

    fun refreshRegistration() {
        // The registration kick and the IM user-present start are independent, so either, both or
        // neither may be sent.
        if (get<CosFeatureGate>().isRegistrationRequired()) {
            val intent = Intent(activity, AppService::class.java)
                    .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.KICK_REGISTER")
            activity.startService(intent)
        }

        if (get<ImHelper>().isImEnabled()) {
            val intent = Intent(activity, AppService::class.java).setAction(Intent.ACTION_USER_PRESENT)
            activity.startService(intent)
        }
    }

    fun removeAccount2() {
        var lineNumber: String? = null
        // The line number comes from the "number" entry of the mailbox values and stays null when
        // the service has not connected.
        val accountValues = accountInterface?.mailboxValues
        if (accountValues != null) {
            lineNumber = accountValues.getAsString("number")
        }

        logger.warn("Removing account $lineNumber")
        // The Android account is removed only for a non-empty number, but the unregister-and-clear
        // request below is sent in every case.
        if (!lineNumber.isNullOrEmpty()) {
            AccountManager.get(activity).removeAccount(
                    Account(lineNumber, AccountTypes.ACCOUNT_TYPE), null, null, null)
        }

        val intent = Intent(activity, AppService::class.java)
                .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER_AND_CLEAR_PPS_DATA")
        activity.startService(intent)
    }

    fun requestIgnoreBatteryOptimization() {
        logger.info("requestIgnoreBatteryOptimization")
        // Starts the system popup asking to exempt this app from battery optimization
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // The package: URI names this app as the one to exempt. requestBatteryWhitelist catches
        // the ActivityNotFoundException this start can throw.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    fun showLogoutBlockedDialog(titleId: Int, messageId: Int) {
        val ad = AlertDialog.Builder(activity)
        // The title and message are resolved as text through the builder's context. The dialog is
        // then kept in activeDialog so that onDestroy can dismiss it.
        ad.setTitle(ad.context.getText(titleId))
        ad.setMessage(ad.context.getText(messageId))
        ad.setPositiveButton(R.string.global_OK, LogoutBlockedClickListener)
        activeDialog = ad.create()
        activeDialog?.show()
    }

    fun selectTab(isSelected: Boolean, tab: Tab?) {
        // Mailbox 1 is shown only while the inbox tab is being selected; any other tab, or a
        // deselection, hides it.
        val showing = isSelected && Tab.INBOX == tab
        messageList?.setMailboxVisible(1, showing)
    }

    object LogoutBlockedClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked OK on logout blocked dialog")
        }
    }

    /** OK on the start-up error dialog: the error is dropped from the intent so it shows once. */
    class ErrorOkListener(private val intent: Intent) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked OK on error dialog")
            intent.removeExtra("error_message_id")
        }
    }

    /** Details on the start-up error dialog: shows the details in a dialog of their own. */
    class DetailsClickListener(private val helper: MainTabHelper, private val details: String) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked details on error dialog")
            val ad = AlertDialog.Builder(helper.activity)
            ad.setTitle(R.string.details)
            ad.setMessage(details)
            ad.setPositiveButton(R.string.global_OK, null)
            // The details dialog replaces the start-up error dialog as activeDialog, so onDestroy
            // dismisses the details dialog instead.
            helper.activeDialog = ad.create()
            helper.activeDialog!!.show()
        }
    }

    /** OK on the repeated-kills dialog: a ticked "Don't show again" stops the dialog for good. */
    class RepeatedKillsClickListener(private val checkbox: CheckBox, private val now: Long) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked OK on repeated kills dialog, don't show again: ${checkbox.isChecked}")
            if (checkbox.isChecked) {
                logger.info("Repeated kills dialog paused from $now")
                // Long.MAX_VALUE makes the getLong(...) <= now test in onCreate false for any
                // time, so the pause never ends.
                AccountTypes.putLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RepeatedKillsPauseUntil", Long.MAX_VALUE)
            }
        }
    }

    /** Yes on the crash dialog: opens the problem report screen. */
    class CrashYesClickListener(private val helper: MainTabHelper) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked Yes on crash detected dialog")
            helper.activity.startActivity(Intent(helper.activity, ReportAProblemActivity::class.java))
        }
    }

    object CrashNoClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked No on crash detected dialog")
        }
    }
}
