/*
 * Runs the login screen. onCreate sets up the views, restores the AuthResultRelay kept across
 * configuration changes and binds to AppService. When the service connects, the callback fills in
 * the stored mailbox number and saved password, sets up the brand links, and may start a login
 * from launch-intent extras. A login runs startLogin, then a permission check, then submitLogin,
 * then attemptLogin. attemptLogin validates the ID, marks the relay busy, clears the previous
 * account's data if the ID changed, and hands the relay to the LoginManager. The activity is the
 * relay's StatusListener. onMailboxStatus records the account and finishes after a delay. onStatus
 * and onStatusCode unlock the form and show the failure dialog built in onCreateDialog from the
 * relay's failureReason.
 */
package com.cysadex.login.frontend

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.engine.AppService
import com.cysadex.global.App
import com.cysadex.login.expiration.PasswordExpirationWorker
import com.cysadex.settings.frontend.AboutActivity
import com.cysadex.util.PasswordBox
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import max.AccountInterface
import max.AccountSettings
import max.AccountTypes
import max.AnalyticsTracker
import max.ServiceBinderInterface
import max.AuthResultRelay
import max.BasePermissionActivity
import max.BrandingUtils
import max.CallListStore
import max.ConfigStore
import max.ConversationCache
import max.ChatMessageStore
import max.CosDatabase
import max.CreateAccountClickListener
import max.CredentialStore
import max.DeleteFavouritesCallable
import max.EmailValidator
import max.ExpirationPreferences
import max.FeatureFlags
import max.ForgottenDetailsHelper
import max.HelpdeskClickListener
import max.ImHelper
import max.ImPreferences
import max.InvalidSimLogout
import max.LoginDialogCancelListener
import max.LoginDialogClickListener
import max.LoginDialogListener
import max.LoginFailedOkListener
import max.LoginManager
import max.LogoutReason
import max.Mailbox
import max.MailboxUris
import max.PermissionManager
import max.PpsAuthReporter
import max.PpsDataStore
import max.RatingRepository
import max.ReportRecipientsDao
import max.StatusListener
import max.TaggedLogger
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Also serves as the StatusListener registered on the relay, so login results come back through
 * onStatus, onStatusCode, onMailboxStatus and setClickableState.
 */
class LoginActivity : BasePermissionActivity(), StatusListener
{

    // Account values from account manager
    private var accountInterface: AccountInterface? = null
    // Comes from the "mailboxNumber" intent extra and may be null. attemptLogin compares it with
    // the entered ID to detect an account switch, and sets it to the entered ID before a fresh
    // login.
    private var mailboxNumber: String? = null
    // Set to -1 when no stored mailbox is known, which makes attemptLogin do a full new-mailbox
    // login and onMailboxStatus register a new account. An account switch resets it to -1.
    private var mailboxId: Long = -1
    private var accountManager: AccountManager? = null
    // Assigned in onCreate before the service is bound, so the many !! reads in callbacks rely on
    // onCreate having run. The same instance is handed back by onRetainNonConfigurationInstance,
    // so an in-flight login survives a rotation.
    private var loginState: AuthResultRelay? = null

    // Whether the service is bound or not
    private var serviceBound = false

    // No dialog is shown once the activity has stopped
    private val stopped: Boolean
        get() = !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    // Was the last login attempt rejected or not
    private var loginFailed = false

    // Views visible on the screen
    private lateinit var rememberPassword: CheckBox
    private lateinit var toolbar: MaxToolbar
    private lateinit var mainScreenRoot: RelativeLayout
    // Alternate layout shown while a login started from a dynamic link runs. showDynamicScreen
    // makes it or mainScreenRoot visible, never both.
    private lateinit var dynamicScreenRoot : RelativeLayout
    private lateinit var dynamicProgressBar: ProgressBar
    // Used to cancel logout notifications, which are posted under the LogoutReason.code of each
    // reason.
    private lateinit var notificationManager: NotificationManager

    private lateinit var userId: EditText
    private lateinit var passwordBox: PasswordBox
    private lateinit var loginButton: Button
    // Gets resetClickListener in onCreate and is also passed to ForgottenDetailsHelper when the
    // service connects.
    private lateinit var resetAccountLink: TextView

    // The login interface exposed by the app service
    private var loginManager: LoginManager? = null

    // Lazily-initialised brand configuration and telephony check
    val brandConfig: BrandingUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolved from the Koin container on first read. SYNCHRONIZED mode makes concurrent first
        // reads share one instance.
        getKoin().get<BrandingUtils>(BrandingUtils::class, null, null)
    }
    private val telephony: FeatureFlags by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Only hasTelephonyFeature is read, to decide whether the helpdesk link can place a call.
        getKoin().get<FeatureFlags>(FeatureFlags::class, null, null)
    }

    // Resolved while the activity object is constructed, before onCreate, so the global Koin
    // context must already be started. The activity is passed twice as the injection parameters.
    private val permissionHelper: PermissionManager =
        GlobalContext.get().get<PermissionManager>(PermissionManager::class, null) { parametersOf(this, this) }

    private val loginClickListener = View.OnClickListener {
        // The Login button shows the progress dialog, unlike the dynamic-link path, which passes
        // false.
        startLogin(true)
    }

    private val resetClickListener = View.OnClickListener {
        logger.logUser("Clicked 'Password reset'")
        // Uses the application context to open PasswordResetActivity as a separate screen.
        startActivity(Intent(applicationContext, PasswordResetActivity::class.java))
    }

    // Bind to, then use the login interface exposed on the app service.
    val serviceConnection: ServiceConnection = object : ServiceConnection {
        // Runs after the bindService call in onCreate. Only from here on are loginManager and
        // accountInterface set, which is why mailbox lookup, credential restore and any automatic
        // login happen in this callback.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            logger.info("onServiceConnected: $className, $service")
            // The binder must implement ServiceBinderInterface, otherwise this cast throws
            // ClassCastException.
            val binderInterface = service as ServiceBinderInterface
            loginManager = binderInterface.getLoginManager()

            // Get the account interface from the binder.
            accountInterface = binderInterface.getAccountInterface()

            brandConfig

            // Sort out the Create Account link, supposing the brand config allows it.
            val linkView = this@LoginActivity.findViewById<View>(R.id.createAccountLink)
            val createAccountUrlPage = this@LoginActivity.brandConfig.context.getString(R.string.BRAND_CREATE_ACCOUNT_URL)
            // An empty brand URL is mapped to null, so an unconfigured URL hides the link instead
            // of opening an empty address.
            val createAccountUrl = if ("" == createAccountUrlPage) null else createAccountUrlPage
            if (createAccountUrl == null || createAccountUrl.isEmpty()) {
                linkView.visibility = View.GONE
            } else {
                val clickListener = CreateAccountClickListener(this@LoginActivity, createAccountUrl)
                linkView.setOnClickListener(clickListener)
            }

            // Sort out the "Forgotten password/PIN" link, supposing the brand config allows it.
            val resetAccountLayout = this@LoginActivity.findViewById<View>(R.id.forgottenDetailsLink)
            val resetAccountDescription = this@LoginActivity.findViewById<View>(R.id.forgottenDetailsText)
            ForgottenDetailsHelper.setupForgottenDetailsLink(this@LoginActivity, resetAccountLayout, resetAccountDescription, this@LoginActivity.resetAccountLink)

            val phoneHelpdeskNumber: String = brandConfig.getHelpdeskNumber()
            val phoneHelpdeskLayout = this@LoginActivity.findViewById<View>(R.id.phoneHelpdeskLink)
            val phoneHelpdeskText = this@LoginActivity.findViewById<TextView>(R.id.phoneHelpdeskNoTelephonyText)

            // Three cases. With a number and telephony, the row is clickable and the plain text is
            // hidden. With a number but no telephony, the row is hidden and the text shows the
            // number. With no number, both are hidden.
            val phoneHelpdeskEnabled = phoneHelpdeskNumber.isNotEmpty()
            if (phoneHelpdeskEnabled && telephony.hasTelephonyFeature) {
                logger.info("Give option to call helpdesk")
                phoneHelpdeskLayout.setOnClickListener(HelpdeskClickListener(this@LoginActivity))
                phoneHelpdeskText.visibility = View.GONE
            } else if (phoneHelpdeskEnabled) {
                logger.info("Helpdesk number but no telephony")
                phoneHelpdeskLayout.visibility = View.GONE
                phoneHelpdeskText.text = getString(R.string.login_phone_helpdesk_no_telephony_text, phoneHelpdeskNumber)
            } else {
                logger.info("Phone helpdesk link not supported - hiding")
                phoneHelpdeskLayout.visibility = View.GONE
                phoneHelpdeskText.visibility = View.GONE
            }

            // Set up the submit diags link footer
            val submitDiagsLink = this@LoginActivity.findViewById<View?>(R.id.submitDiagsLink)
            if (submitDiagsLink != null) {
                submitDiagsLink.visibility = View.VISIBLE
                submitDiagsLink.setOnClickListener(LoginDialogListener(this@LoginActivity))
            }

            // storedMailboxId and getMailboxNumber depend on accountInterface, which was assigned
            // above. Without it they return -1 and an empty string.
            mailboxId = this@LoginActivity.storedMailboxId
            userId.setText(this@LoginActivity.getMailboxNumber())
            // Runs after the user ID is filled, so the saved password is matched against the same
            // mailbox number shown on screen.
            restoreSavedCredentials()
            // By default, remember the password.
            rememberPassword.isChecked = AccountTypes.getBoolean("remember password", true)

            // Registers this activity for results only now that loginManager exists. Results from
            // a login begun before a rotation reach the new instance this way.
            loginState!!.uiActive = true
            loginState!!.setCallback(this@LoginActivity)

            // Unless a login is in progress, focus on the password box if only it can be edited
            val loginInProgress = synchronized(loginState!!) {
                // A state of 0 means idle and attemptLogin sets 1. The read is done under the
                // relay's lock, matching how attemptLogin writes it.
                loginState!!.state != 0
            }
            if (!loginInProgress) {
                if (!userId.isEnabled && getPasswordBox().isEnabled) {
                    getPasswordBox().requestFocus()
                }
            }

            var subscriberKey : String? = null
            var password : String? = null

            // Dynamic-link values are read only when the intent carries the ID key. Either value
            // may still be null or missing, and the checks below handle both.
            if (intent.hasExtra("DYNAMIC_LINK_ANDROID_ID_KEY")) {
                subscriberKey = intent.getStringExtra("DYNAMIC_LINK_SUBSCRIBER_KEY")
                password = intent.getStringExtra("DYNAMIC_LINK_PASSWORD_KEY")
            }

            // If dynamic link has sent subscriber key, pre-fill text field to let user know of their phone number
            if (subscriberKey != null && subscriberKey.isNotEmpty()) {
                userId.setText(subscriberKey)
                logger.info("Phone number received from dynamic link, pre filling phone number input, phone number = $subscriberKey")
            }

            // If dynamic link has sent password, start login screen and initiate login
            if (password != null && password.isNotEmpty()) {
                logger.info("Password received from dynamic link, starting login immediately")
                passwordBox.password.setText(password)
                // The dynamic screen replaces the form and brings its own progress bar, so the
                // progress dialog is skipped. If permissions are missing, the later
                // onAllPermissionsGranted path submits with the dialog instead.
                showDynamicScreen(true)
                startLogin(false)
            }
            else{
                // Without a password from the link, the normal form stays visible even if the
                // subscriber key pre-filled the ID.
                showDynamicScreen(false)
            }
        }

        // Also called directly from onDestroy with a null name, hence the nullable parameter.
        // Clearing both service references makes mailboxValues return null afterwards.
        override fun onServiceDisconnected(className: ComponentName?) {
            logger.info("onServiceDisconnected: $className")
            loginManager = null

            // Forget the interface instance for the account
            accountInterface = null

            synchronized(loginState!!) {
                // Cleared under the relay's lock so a result arriving concurrently cannot be
                // delivered to this instance once it has detached.
                loginState!!.callback = null
            }
        }
    }

    // Shows exactly one of the two roots. true shows the dynamic-link progress screen and false
    // shows the login form.
    fun showDynamicScreen(show : Boolean){
        mainScreenRoot.visibility = if(show) View.GONE else View.VISIBLE
        dynamicScreenRoot.visibility = if(show) View.VISIBLE else View.GONE
    }

    /**
     * Show a dialog explaining why the user is being logged out.
     * Dismiss the notification that has been displayed
     *
     * @param logoutReason The reason for logout
     */
    fun showLogoutReasonDialog(logoutReason: LogoutReason)
    {
        val builder = AlertDialog.Builder(this@LoginActivity)
        builder.setTitle(logoutReason.titleResId)

        val brandUtils = brandConfig
        // The message resource takes the service provider name as its format argument.
        val messageStr = this.getString(logoutReason.messageResId, brandUtils.serviceProviderName)
        builder.setMessage(messageStr)
        builder.setPositiveButton(R.string.global_OK) { dialog, _ ->
            // Remove notification for this logout reason
            notificationManager.cancel(logoutReason.code)
            dialog.dismiss()
        }
        val alert: Dialog = builder.create()
        alert.show()
    }

    /**
     * Show the logout reason if launched from a logout notification.
     * @param intent The launching intent with logout reason in extras
     */
    fun handleLogoutNotification(intent: Intent)
    {
        // The safe cast yields null when the extra is absent or of another type, and then nothing
        // is shown.
        val logoutReason = intent.getSerializableExtra("EXTRA_LOGOUT_REASON_NOTIFICATION") as? LogoutReason
        if (logoutReason != null) {
            // Remove the logout extra so that logout reason dialog pops up only once
            intent.removeExtra("EXTRA_LOGOUT_REASON_NOTIFICATION")

            showLogoutReasonDialog(logoutReason)
        }
    }

    /**
     * Called when login could not complete; failure code 1 is handled on the UI thread, any other
     * code is treated as a failed login.
     */
    override fun onStatus(errorMessage: String?, errorCode: Int) {
        // Code 1 runs InvalidSimLogout on the UI thread instead of showing the failure dialog.
        // Every other code goes through onStatusCode. Either way the dialog text comes from the
        // relay's failureReason, not from errorMessage.
        if (errorCode == 1) {
            runOnUiThread(InvalidSimLogout(this))
        }
        else {
            onStatusCode(-1)
        }
    }

    /**
     * Called when login succeeds for the given mailbox.
     */
    override fun onMailboxStatus(mailbox: Mailbox, accountToken: String) {
        try {

            // Create a new account
            val account = Account(mailbox.mailboxNumber, AccountTypes.ACCOUNT_TYPE)
            // On a first login, automatic sync is enabled for the app's provider and for contacts,
            // and loginManager stores the mailbox and returns its new ID. On a repeat login, only
            // the cached mailbox values are updated.
            if (mailboxId == -1L)
            {
                // Logging in to a new mailbox
                ContentResolver.setSyncAutomatically(account, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241", true)
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true)
                mailboxId = loginManager!!.applyMailboxId(mailbox)
            }
            else
            {
                // Log in again on an existing mailbox
                accountInterface!!.updateMailboxValues(mailbox.cachedValues)
            }
            // Resets the account settings resolved from Koin before the delayed completion step.
            GlobalContext.get().get<AccountSettings>(AccountSettings::class, null, null).reset()

            // Finish the login after a short delay.
            Single.just("DELAY").delay(3L, TimeUnit.SECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String>
                {
                    override fun onSubscribe(d: Disposable) {
                    }
                    override fun onSuccess(s: String) {
                        val intent = Intent()
                        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                        GlobalContext.get().get<PpsAuthReporter>(PpsAuthReporter::class, null, null).reportLogin()
                        intent.putExtra(AccountManager.KEY_AUTHTOKEN, accountToken)
                        val intent4 = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED", MailboxUris.MAILBOX_URI)
                        LocalBroadcastManager.getInstance(this@LoginActivity).sendBroadcast(intent4)
                        // The extras hold the account name, type and auth token. They are non-null
                        // because they were just put on the intent, and they become the activity's
                        // result bundle and RESULT_OK data.
                        resultBundle = intent.extras!!
                        setResult(Activity.RESULT_OK, intent)
                        val tracker: AnalyticsTracker = GlobalContext.get().get<AnalyticsTracker>(AnalyticsTracker::class, null, null)

                        tracker.sendEvent("Login success")
                        logger.info("Logged in")

                        // This preference flag makes the provider event fire only on the first
                        // successful login on this install, until the flag is removed.
                        if (! AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", false))
                        {
                            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", true)
                            GlobalContext.get().get<AnalyticsTracker>(AnalyticsTracker::class, null, null)
                                .sendEventWithParams("CDAP provider confirmed", "Using CDAP", false,
                                    "Provider", brandConfig.serviceProviderName)
                        }
                        val imHelper: ImHelper = GlobalContext.get().get<ImHelper>(ImHelper::class, null, null)
                        imHelper.notifyLoggedIn(this@LoginActivity)
                        // Remove all logout notifications after successful login if any present.
                        for(logoutReason in LogoutReason.values()){
                            notificationManager.cancel(logoutReason.code)
                        }
                        // Login success (re)starts the daily password-expiration check.
                        PasswordExpirationWorker.scheduleDailyCheck()

                        // Restores the form view before finish, in case the dynamic-link screen
                        // was showing.
                        showDynamicScreen(false)
                        this@LoginActivity.finish()
                    }

                    override fun onError(e: Throwable) {
                    }

                })
            // Runs straight away, before the delayed step, so the remember checkbox and fields are
            // read as they are at callback time.
            storeCredentials()
        }
        catch (e: Throwable)
        {
            // Any exception here is only logged. If it is thrown before the Single is subscribed,
            // the activity does not finish and the form stays locked.
            logger.errorWithStack("Exception on login", e)
        }
    }

    override fun setClickableState(clickableState: Boolean) {
        logger.info("Login button now clickable: $clickableState")
        // Only clickability changes. The enabled state set by setLoginFormLocked is left alone.
        loginButton.isClickable = clickableState
    }

    override fun onAllPermissionsGranted() {
        logger.info("All permissions have been granted. Allow user to log in.")
        // After permissions are granted, user can also log in.
        submitLogin(true)
    }

    override fun onStatusCode(resId: Int) {
        // Results may arrive off the main thread, so all view work is posted to the UI thread.
        runOnUiThread {
            logger.info("Login failed")
            setLoginFormLocked(false)
            removeDialog(DIALOG_PROGRESS)
            showDynamicScreen(false)
            // showDialog is skipped once the activity is no longer started, so a failure that
            // arrives in the background unlocks the form without a popup.
            if (!stopped) {
                logger.info("Displaying failed login dialog")
                // The message is chosen in onCreateDialog from loginState.failureReason; the resId
                // argument is not used here.
                showDialog(DIALOG_LOGIN_FAILED)
            }
        }
    }

    /**
     * Either restore the saved password, or blank it out if it's not related to this particular
     * mailbox.
     */
    fun restoreSavedCredentials()
    {
        // Also refreshes mailboxId. It runs from onResume too, possibly before the service
        // connects, when the number reads as empty.
        mailboxId = storedMailboxId
        val mailbox = getMailboxNumber()
        val savedMailbox = AccountTypes.getString("saved mailbox")
        // For example, a saved mailbox "A" with a current mailbox "A" refills the stored password.
        // With a current mailbox "B" the field is blanked. With nothing saved, the field is left
        // as typed.
        if (mailbox == savedMailbox)
        {
            val credentialStore: CredentialStore = GlobalContext.get().get<CredentialStore>(CredentialStore::class, null, null)
            val encodedPassword = credentialStore.getSavedPassword()
            // The stored value is passed as is; PasswordBox handles how it is decoded and shown.
            passwordBox.fillSavedPassword(encodedPassword)
        }
        else if (savedMailbox != null)
        {
            // The saved password is not for this mailbox.
            logger.info("New mailbox number - set password text blank")
            passwordBox.password.setText("")
        }
    }

    override fun onBackPressed()
    {
        logger.logUser("Clicked back on Login")
        brandConfig
        super.onBackPressed()
    }

    override public fun onCreate(savedInstanceState: Bundle?)
    {
        logger.info("Create login activity, task ID " + this.taskId)
        // The window flag, layout and view lookups that follow must precede any listener or lookup
        // that touches these lateinit views.
        super.onCreate(savedInstanceState)

        // Keep the login screen out of screenshots and untrusted displays
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.login)

        loginButton = findViewById(R.id.loginButton)
        resetAccountLink = findViewById(R.id.resetAccountLink)
        userId = findViewById(R.id.userId)
        passwordBox = findViewById(R.id.password_entry_box)
        rememberPassword = findViewById(R.id.rememberPassword)
        toolbar = findViewById(R.id.login_toolbar)
        mainScreenRoot = findViewById(R.id.main_screen_root)
        dynamicScreenRoot = findViewById(R.id.dynamic_login_screen_root)
        dynamicProgressBar = findViewById(R.id.dynamicProgressBar)

        MaxToolbar.setUpToolbarForActivity(toolbar, this, R.string.login_toolbar_title)

        val tracker: AnalyticsTracker = GlobalContext.get().get<AnalyticsTracker>(AnalyticsTracker::class, null, null)
        tracker.sendEvent("Login screen opened")

        brandConfig

        // The platform NotificationManager service is expected to exist, so the lookup uses !!.
        notificationManager = this.getSystemService(NotificationManager::class.java)!!

        // Tints the dynamic screen's spinner white with SRC_IN, keeping its shape.
        dynamicProgressBar.indeterminateDrawable.setColorFilter(this.getColor(R.color.white), PorterDuff.Mode.SRC_IN)

        // Listeners
        rememberPassword.setOnCheckedChangeListener { _, isChecked ->
            logger.logUser("Remember password checkbox " + if (isChecked) "checked" else "not checked")
            val existingPassword = getPasswordBox().password.text.toString()
            val credentialStore: CredentialStore = GlobalContext.get().get<CredentialStore>(CredentialStore::class, null, null)
            val savedPassword = credentialStore.getSavedPassword()
            // The saved password is cleared only when the box is unchecked and the field still
            // holds exactly that saved password. A freshly typed password stays on screen.
            if (! isChecked && existingPassword == savedPassword)
            {
                // The password currently entered is the saved one, but it should no longer be
                // remembered, so forget it and clear it from the screen.
                ForgottenDetailsHelper.clearSavedCredentials()
                getPasswordBox().password.text?.clear()
            }
        }

        // The keyboard is hidden only on first creation. A recreated activity keeps the keyboard
        // state it had.
        if (savedInstanceState == null)
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }

        val phoneNumberPlaceholder = findViewById<TextView>(R.id.number_entry_hint)
        // The number hint includes the brand's service provider name.
        phoneNumberPlaceholder.text = this.getString(R.string.login_phone_number_hint, brandConfig.serviceProviderName)

        val serviceProviderLogo = findViewById<ImageView>(R.id.serviceProviderLogo)
        val brandUtils = brandConfig
        val wm: WindowManager = windowManager
        brandUtils.loadDefaultLogo(serviceProviderLogo, wm)

        // Keep the login state across configuration changes.
        loginState = lastNonConfigurationInstance as AuthResultRelay?
        if (loginState == null)
        {
            // Only created fresh when there is no retained relay, for example on a cold start.
            loginState = AuthResultRelay()
        }
        // Attempt to restore information from the saved state
        savedInstanceState?.let {
            // Restores the flag written by onSaveInstanceState under the same key.
            loginFailed = it.getBoolean("key failed", false)
        }

        userId.nextFocusDownId = R.id.password_entry_box

        // Configure the layout based on whether the service provider supports phone numbers only or phone numbers and email
        if (brandConfig.isEmailLoginEnabled())
        {
            // In email mode the ID field takes free text with an email keyboard. Otherwise the
            // layout's own input type is kept.
            userId.setHint(R.string.login_phone_number_or_email_placeholder)
            userId.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // Ensure that the default system font is used.
        passwordBox.password.typeface = Typeface.DEFAULT

        // Pressing 'Done' on the password box logs in.
        passwordBox.password.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                // The Done key logs in only with a non-empty ID and all permissions granted.
                // Otherwise it returns false, so the IME's default action applies and no
                // permission request is made.
                if (userId.text.isNotEmpty()){
                    logger.logUser("Pressed the Done button - logging in")
                    if(hasRequiredPermissions(permissionHelper)) {
                        submitLogin(true)
                        return@OnEditorActionListener true
                    }
                }
            }
            false
        })

        // Tweak the screen if we are using pins as passwords.
        if (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SyncPINAndPassword", false))
        {
            passwordBox.password.keyListener = DigitsKeyListener()
            passwordBox.password.setRawInputType(InputType.TYPE_CLASS_PHONE)
            passwordBox.password.setHint(R.string.login_pin_placeholder)
            rememberPassword.setText(R.string.login_remember_pin)
        }

        accountManager = AccountManager.get(this)
        // A null value here turns off the account-switch cleanup in attemptLogin.
        mailboxNumber = this.intent.getStringExtra("mailboxNumber")

        logger.info("Creating login activity with mailbox number $mailboxNumber")

        loginButton.setOnClickListener(loginClickListener)
        resetAccountLink.setOnClickListener(resetClickListener)

        // Bind to the app service to get the login interface
        serviceBound = this.bindService(Intent(this, AppService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        // If launched from logout notification, show dialog for the same
        handleLogoutNotification(intent)
    }

    // Android caches a managed dialog after its first creation until removeDialog is called, so
    // the failure text reflects the relay at that time.
    @Suppress("DEPRECATION")
    override fun onCreateDialog(id: Int): Dialog
    {
        logger.info("Create dialog " + id)
        when (id)
        {
            DIALOG_LOGIN_FAILED ->
            {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.login_failed_title)
                builder.setIcon(R.drawable.alert_dialog_icon)
                val relay = loginState!!
                // The dialog counter and the failure reason are handled in one locked block to
                // stay consistent with the relay's other locked updates.
                val messageId: Int = synchronized(relay)
                {
                    relay.openDialogs++
                    relay.failureReason
                }
                val brandUtils = brandConfig
                // Starts from the not-configured text, which that branch keeps.
                var message2show = brandUtils.context.getString(R.string.ERROR_NOT_CONFIGURED)
                if (messageId == R.string.ERROR_NOT_CONFIGURED)
                {
                    logger.info("Attempt to login to account that does not allow use of app")

                    // Offer them a chance to upgrade
                    val urlPage = brandUtils.context.getString(R.string.BRAND_UPGRADE_URL)
                    // The upgrade button appears only when the brand defines an upgrade URL, using
                    // the same empty-to-null mapping as the create-account link.
                    val upgradeUrl = if ("" == urlPage) null else urlPage
                    if (null != upgradeUrl)
                    {
                        builder.setNeutralButton(R.string.login_upgrade, LoginDialogClickListener(0, this, upgradeUrl))
                    }
                }
                else
                {
                    // failureReason -1 shows the relay's username field as the text. Known
                    // resource IDs show their string, and the blocked-account case also swaps the
                    // title.
                    message2show = when (messageId) {
                        // Unknown error: show the message from the server.
                        -1 -> loginState!!.username
                        R.string.login_invalid_phone_number_or_email -> getString(messageId)
                        // Account is blocked
                        R.string.ERROR_ACCOUNT_BLOCKED ->
                        {builder.setTitle(R.string.account_blocked_title)
                        getString(messageId)}
                        else -> getString(messageId)
                    }
                    // The Details button is added only with a non-empty status URL and only for
                    // the unavailable, server-error and busy reasons.
                    val solutionUrl = brandUtils.getServiceStatusUrl().ifEmpty { null }
                    // Offer them a chance to see details
                    if (solutionUrl != null && (messageId == R.string.ERROR_SERVER_UNAVAILABLE_ERROR || messageId == R.string.ERROR_SERVER_ERROR || messageId == R.string.ERROR_SERVER_BUSY))
                    {
                        builder.setNeutralButton(R.string.details, LoginDialogClickListener(1, this, solutionUrl))
                    }
                }

                // A missing number or email address gets its own title.
                if (getString(R.string.login_missing_phone_number) == message2show || getString(R.string.login_missing_phone_number_or_email) == message2show)
                {builder.setTitle(R.string.login_no_phone_number)}

                builder.setMessage(message2show)

                val tracker: AnalyticsTracker = GlobalContext.get().get<AnalyticsTracker>(AnalyticsTracker::class, null, null)
                // The displayed text itself is sent as the analytics reason.
                tracker.sendEventWithParam("Login failed", "Reason", message2show)

                builder.setPositiveButton(R.string.global_OK, LoginFailedOkListener(this))
                builder.setOnCancelListener(LoginDialogCancelListener(this))
                val dialog: Dialog = builder.create()
                // The relay is the dismiss listener, so it learns when this failure dialog closes.
                dialog.setOnDismissListener(loginState)
                return dialog

            }
            DIALOG_PROGRESS ->
            {
                // Shows a progress dialog for the duration that we try to log in.
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage(this.getString(R.string.please_wait))
                // Not cancelable, so it stays until onStatusCode or onDestroy removes it.
                progressDialog.setCancelable(false)
                return progressDialog
            }
            else -> {
                val dialog: Dialog = super.onCreateDialog(id)
                return dialog
            }
        }
    }

    override public fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        val inflater = menuInflater
        inflater.inflate(R.menu.login_menu, menu)
        val about = menu.findItem(R.id.login_menu_about)
        // Open the About activity from the menu.
        about.intent = Intent(this, AboutActivity::class.java)
        return true
    }

    override fun onDestroy()
    {
        if (serviceBound)
            // unbindService does not trigger onServiceDisconnected, so the next call does that
            // clean-up directly.
            this.unbindService(serviceConnection)
        removeDialog(DIALOG_PROGRESS)
        serviceConnection.onServiceDisconnected(null)
        // Marks the relay as having no visible UI. The retained relay may outlive this instance.
        loginState!!.uiActive = false
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        // setIntent is not called, so the dynamic-link check in the connection callback still
        // reads the original launch intent.
        handleLogoutNotification(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        logger.logUser("Permissions " + PermissionManager.toResultString(permissions, grantResults))
        // The helper decides what happens next with the results, such as calling
        // onAllPermissionsGranted.
        permissionHelper.onPermissionResult()
    }

    override public fun onResume()
    {
        super.onResume()

        // Check if account is blocked and show error popup if blocked
        val authReporter: PpsAuthReporter = GlobalContext.get().get<PpsAuthReporter>(PpsAuthReporter::class, null, null)
        // A blocked status from the last authentication sets failureReason before showDialog, so
        // onCreateDialog picks the blocked message and title.
        val lastError = authReporter.lastStatus as PpsAuthReporter.Status?
        if (lastError != null && lastError.blocked)
        {
            logger.info("Account is blocked, show error popup")
            loginState!!.failureReason = R.string.ERROR_ACCOUNT_BLOCKED
            if (!stopped)
            {
                logger.info("Displaying failed login dialog")
                showDialog(DIALOG_LOGIN_FAILED)
            }
        }

        // Show any stored logout reason
        val logoutReasonInt = AccountTypes.getInt("logout reason foreground", -1)
        // The stored int is an index into LogoutReason.values(). For example, 2 shows values()[2].
        // It is removed after showing, so the dialog appears once.
        if (logoutReasonInt != -1)
        {
            showLogoutReasonDialog(LogoutReason.values()[logoutReasonInt])
            AccountTypes.remove("logout reason foreground")
        }
        // Re-run on every resume so the password field follows any change to the saved credentials
        // made elsewhere.
        restoreSavedCredentials()
    }

    override fun onRetainNonConfigurationInstance(): Any?
    {
        // Keeps the relay across configuration changes. onCreate reads it back through
        // lastNonConfigurationInstance.
        return loginState
    }

    override public fun onSaveInstanceState(outState: Bundle) {
        // Saves the rejected-login flag for the recreated activity.
        outState.putBoolean("key failed", loginFailed)
        super.onSaveInstanceState(outState)
    }

    /**
     * @return values of the current mailbox, null if the current mailbox doesn't exist
     */
    val mailboxValues: ContentValues?
        get() {
            // Copied to a local val so the null check holds for the call. Values are returned only
            // when both the service interface and a mailbox number are known.
            val accountInterface = accountInterface
            return if (accountInterface != null && mailboxNumber != null) {
                accountInterface.getMailboxByNumber(mailboxNumber!!)
            }
            else {
                null
            }
        }

    fun getPasswordBox(): PasswordBox {
        return passwordBox
    }

    val storedMailboxId: Long
        get() {
            val values = mailboxValues
            return if (values != null) {
                // The mailbox's row ID from the standard _ID column. -1 means no mailbox is known
                // yet.
                val id: Long = values.getAsLong(BaseColumns._ID)
                id
            } else {
                -1L
            }
        }

    fun getMailboxNumber(): String {
        val values = mailboxValues
        return if (values != null) {
            // Read from the "number" column. An empty string means no mailbox is known.
            val number: String = values.getAsString("number")
            number
        } else {
            ""
        }
    }

    val outboundProxy: String?
        get() {
            val proxy: String = brandConfig.resources.getString(R.string.BRAND_OUTBOUND_PROXY)
            // An empty brand proxy string becomes null, which is passed to the login calls.
            return if (proxy.isEmpty()) null else proxy
        }

    fun setLoginFormLocked(locked: Boolean) {
        // Locks or unlocks all four inputs together while a login with a progress dialog runs.
        passwordBox.isEnabled = !locked
        userId.isEnabled = !locked
        loginButton.isEnabled = !locked
        rememberPassword.isEnabled = !locked
    }

    /**
     * Attempt to log in with the account details entered by the user.  If
     * there are validation errors with the details, an error message is
     * displayed, and no login is carried out.
     */
    fun attemptLogin(loginUserId: String?, password: String, showDialog: Boolean) {
        // With showDialog, the form is locked and the progress dialog shown before validation, so
        // even a validation error is reported while locked.
        if (showDialog) {
            setLoginFormLocked(true)
            showDialog(DIALOG_PROGRESS)
        }
        outboundProxy

        // Whether the user ID is a valid email address
        var credentialsAreValid = false

        // A null or empty ID skips validation and reports the missing-ID reason, worded for email
        // or phone-only mode.
        if (!loginUserId.isNullOrEmpty()) {
            if (brandConfig.isEmailLoginEnabled()) {
                if (EmailValidator.isValidEmail(loginUserId)) {
                    credentialsAreValid = true
                }
            }

            if (!ForgottenDetailsHelper.isNumberLengthValid(this, loginUserId) && !credentialsAreValid) {
                loginState!!.onStatusCode(R.string.login_invalid_phone_number_or_email)
            }
            else
            {
                // Mark the login as in progress
                synchronized(loginState!!)
                {
                    // Marks the login as in progress under the relay's lock, which the connection
                    // callback reads.
                    loginState!!.state = 1
                }
                loginState!!.setCallback(this)
                // A switch is detected only when a mailbox number was known and differs. Launched
                // with "A" and the user types "B", everything below is wiped. Launched without a
                // number, nothing is.
                if (loginUserId != mailboxNumber && mailboxNumber != null) {
                    logger.logUser("Changed number/email address to $loginUserId, was $mailboxNumber")
                    // Forces the new-mailbox login below and a new account registration in
                    // onMailboxStatus.
                    mailboxId = -1

                    // Clean up the old account's data so that it is blank for the new one
                    val tracker: AnalyticsTracker = GlobalContext.get().get<AnalyticsTracker>(AnalyticsTracker::class, null, null)
                    tracker.sendEvent("Login different account")

                    // Removes the old system account unless its number is empty. The call's future
                    // and callback are not used.
                    if ("" != mailboxNumber) {
                        val account = Account(mailboxNumber, AccountTypes.ACCOUNT_TYPE)
                        accountManager!!.removeAccount(account, null, null)
                    }

                    // Clears the previous account's message store, provider data, ratings,
                    // conversations, default-scope database and IM preferences, then the password
                    // expiry.
                    ChatMessageStore.clear()
                    val ppsConfig: PpsDataStore = GlobalContext.get().get(PpsDataStore::class, null, null)
                    ppsConfig.clear()
                    val ratingRepository: RatingRepository = GlobalContext.get().get<RatingRepository>(RatingRepository::class, null, null)
                    ratingRepository.clear()
                    val conversationCache: ConversationCache = GlobalContext.get().get<ConversationCache>(ConversationCache::class, null, null)
                    conversationCache.clear()
                    val cosDatabase: CosDatabase = GlobalContext.get().get<CosDatabase>(CosDatabase::class, null, null)
                    cosDatabase.reset(CosDatabase.DEFAULT_SCOPE)
                    val imPrefs: ImPreferences = GlobalContext.get().get<ImPreferences>(ImPreferences::class, null, null)
                    imPrefs.clear()
                    val expirationPrefs = ExpirationPreferences()
                    expirationPrefs.clearExpiry()

                    // Removes the previous account's preference keys, including the saved mailbox,
                    // so its password is not offered to the new ID. apply() writes asynchronously.
                    val editor = AccountTypes.getSharedPreferences().edit()
                    editor.remove("access number")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MccMncValues")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NoPhoneService")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NumberCpContacts")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RegionCode")
                    editor.remove("standalone accession meeting")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SyncPINAndPassword")
                    editor.remove("accession meeting display name")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AnalyticsEnabled")
                    editor.remove("autodetectedBusinessSim")
                    editor.remove("avatarPath")
                    editor.remove("avatarHash")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CellEntryDisplayed")
                    editor.remove(".ConfiguredBusinessSim")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ContactDeleted")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DisplayContactsWithoutAccount")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskBanParticipant")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskDeleteConversation")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskLeaveConversation")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.FirstLogin")
                    editor.remove("isGroupIMAllowed")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HideContactsAccounts")
                    editor.remove("im_address")
                    editor.remove("isIMAllowed")
                    editor.remove("signed out")
                    editor.remove("isIntegratedSmsAllowed")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastArchivedMessageReceived")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastBGContactsUpdateTime")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastCPContactsUpdateTime")
                    editor.remove("lastdailyanalyticsday")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastLoggedInImAddress")
                    editor.remove("last target number")
                    editor.remove("logout reason foreground")
                    editor.remove("saved mailbox")
                    editor.remove("mobilenumber")
                    editor.remove("off net sim number")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.OirEnabled")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.TirEnabled")
                    editor.remove("otpAuthComplete")
                    editor.remove("remember IM password")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RepeatedKillsPauseUntil")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.VoWiFi")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AllowCallsOverCellular")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.JoinBeforeHost")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.WaitingRoom")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.HostVideoOff")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.ParticipantVideoOff")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.AudioOption")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UserStored3GCalls")
                    editor.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ShowMyPhonesHint")
                    editor.remove("SipCallID")
                    editor.remove("user_driven_logout")
                    editor.remove("xmpp resource id")
                    editor.remove("analytics base ID")
                    editor.apply()

                    // Delete the previous account's call list, call history and report recipients
                    val appContext = App.contactProvider
                    if (appContext != null) {
                        val database = appContext.callListStore
                        if (database != null) {
                            CallListStore.log.info("Delete everything")
                            database.database.delete("call_list", null, null)
                        }
                    }
                    val appContext2 = App.contactProvider
                    if (appContext2 != null) {
                        val callHistory = appContext2.favouriteDao
                        callHistory?.deleteAll()
                    }
                    val appContext3 = App.contactProvider
                    if (appContext3 != null) {
                        val reportRecipientsDao = appContext3.messageStore
                        if (reportRecipientsDao != null) {
                            ReportRecipientsDao.LOG.info("Delete everything")
                            reportRecipientsDao.getDatabase().delete("report_recipients", null, null)
                        }
                    }
                    val contacts: ConfigStore = GlobalContext.get().get<ConfigStore>(ConfigStore::class, null, null)
                    ConfigStore.logger.info("Delete all contacts from favourites")
                    // The favourites are deleted on the io scheduler without waiting, so the login
                    // below starts before the deletion finishes.
                    val completable: Completable = Completable.fromCallable(DeleteFavouritesCallable(contacts))
                    completable.subscribeOn(Schedulers.io()).subscribe()
                }

                // Still -1 here means no stored mailbox or an account switch, so a full login by
                // ID is done.
                if (mailboxId == -1L) {
                    // No mailbox set up so far, so do a full login
                    logger.info("No existing mailbox - log in from scratch")
                    // Stores the ID as entered, hyphens included, and the switch check later
                    // compares against this form.
                    mailboxNumber = loginUserId

                    var cleanLoginUserId: String = loginUserId
                    // Hyphens are stripped only from IDs that are not valid emails. For example,
                    // "12-34-56" is sent as "123456".
                    if (!credentialsAreValid)
                    {
                        // Remove any hyphens from the phone number
                        val hyphen = Pattern.compile("-")
                        cleanLoginUserId = hyphen.matcher(cleanLoginUserId).replaceAll("")
                    }

                    loginManager!!.loginNewMailbox(outboundProxy, cleanLoginUserId, password, loginState!!)
                }
                else {
                    logger.info("Login existing mailbox")
                    // For an existing mailbox only its ID and the password are sent; the entered
                    // ID is not.
                    loginManager!!.loginExisting(outboundProxy, mailboxId, password, loginState!!)
                }
            }
        }
        else if (brandConfig.isEmailLoginEnabled()) {
            loginState!!.onStatusCode(R.string.login_missing_phone_number_or_email)
        }
        else {
            loginState!!.onStatusCode(R.string.login_missing_phone_number)
        }
    }

    /**
     * Log in with the user ID and password currently entered
     */
    fun submitLogin(showDialog: Boolean) {
        // The ID is trimmed of leading and trailing characters up to space, including control
        // characters. The password is passed untrimmed.
        attemptLogin(
                userId.text.toString().trim { it <= ' ' },
            passwordBox.password.text.toString(),
                showDialog)
    }

    /**
     * Either store the credentials or clear them depending on whether we need to
     * remember them or not
     */
    fun storeCredentials()
    {

        brandConfig

        // When checked, the trimmed ID becomes the saved mailbox and the password goes to
        // CredentialStore. restoreSavedCredentials later matches against them.
        if(rememberPassword.isChecked)
        {
            logger.info("Remember password checkbox is checked, store credentials");

            val username = userId.text.toString().trim { it <= ' ' }
            val password = passwordBox.password.text.toString()

            AccountTypes.putBoolean("remember password", true)
            AccountTypes.putString("saved mailbox", username)
            val credentialStore : CredentialStore = GlobalContext.get().get<CredentialStore>(CredentialStore::class, null, null)
            credentialStore.savePassword(password)
        }
        else
        {
            logger.info("Remember password checkbox is not checked, clear stored credentials")

            // When unchecked, any saved credentials are cleared.
            ForgottenDetailsHelper.clearSavedCredentials()
        }
    }

    /**
     * This gets run once the user taps the Login action
     */
    fun startLogin(showDialog: Boolean)
    {
        logger.logUser("Clicked Login")
        // Without the needed permissions, no login happens now and the request flow takes over.
        if(hasRequiredPermissions(permissionHelper))
        {
            submitLogin(showDialog)
        }
        else
        {
            // Once the permissions are granted, onAllPermissionsGranted is called.
            requestPreLoginPermissions(permissionHelper)
        }
    }

    companion object {
        /**
         * Exposed as a static field so Java callers can use the logger directly.
         */
        @JvmField
        val logger = TaggedLogger(LoginActivity::class.java)

        /**
         * Managed-dialog IDs. They must differ, since showDialog and removeDialog select dialogs
         * by this number.
         */
        private const val DIALOG_LOGIN_FAILED = 1
        private const val DIALOG_PROGRESS = 20

        @JvmStatic
        fun createIntent(context: Context, logoutReasonBundle: Bundle?): Intent {
            // make intent for login and add logout reason, if provided, in the intent bundle
            val intent = Intent(context, LoginActivity::class.java)
            // Copies every extra from the bundle. handleLogoutNotification looks for the logout
            // reason among them.
            logoutReasonBundle?.let { intent.putExtras(it) }
            return intent
        }
    }

}
