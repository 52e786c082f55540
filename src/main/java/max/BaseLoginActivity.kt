/*
 * Runs the shared pre-login flow for the screens that extend it. Dynamic-link details (CDAP ID,
 * subscriber number, password) are kept in fields. They arrive from intent extras in onCreate,
 * from handleDeepLink or from the CDAP result receiver, and are forwarded in bundles to later
 * steps. A successful branding result, or a direct call to bindAppService, binds AppService. Its
 * connection callback fills accountInterface and appContext and then calls navigateNextScreen.
 * That method picks signup, terms, account creation, credential confirmation or a mailbox launch.
 * AccountManager outcomes return to run(), and run() or the LOGGED_IN broadcast ends in
 * onLoginSuccess.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.global.frontend.SplashScreenActivity
import com.cysadex.login.frontend.FindLoginDetailsActivity
import com.cysadex.login.frontend.IncomingOutgoingSignupActivity
import com.cysadex.login.frontend.TermsActivity
import com.cysadex.qrscanner.frontend.ScannerActivity
import com.cysadex.settings.frontend.AboutActivity
import java.io.IOException
import kotlinx.coroutines.cancel

/**
 * Implementing AccountManagerCallback lets the activity pass itself to addAccount and
 * confirmCredentials, so both results arrive in run().
 */
abstract class BaseLoginActivity(val activityType: ActivityType) :
    BasePermissionActivity(), AccountManagerCallback<Bundle>, KoinComponent {

    /**
     * Set from bindService's return value. bindAppService checks it to avoid binding twice, and
     * unbindAppService checks it so it only unbinds what was bound.
     */
    var serviceBound = false
    var serviceBinder: ServiceBinderInterface? = null
    /**
     * A non-null cdapId is the sole condition for buildDynamicLinkBundle and the signup path to
     * forward all three values.
     */
    var cdapId: String? = null
    var subscriberNumber: String? = null
    var password: String? = null
    /**
     * Passed unchanged to AppLauncher.launch by run() and navigateNextScreen.
     */
    var accountSession: Tab? = null
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect. navigateNextScreen
     * returns early while it is null.
     */
    var accountInterface: AccountInterface? = null
    var appContext: AppContext? = null
    /**
     * Koin's inject() is lazy, so each of these is resolved on first use rather than when the
     * activity is constructed.
     */
    val serviceProviderPrefs: BrandingUtils by inject()
    val appPreferences: VoicemailPrefs by inject()
    val loginPrefs: LoginPrefs by inject()
    protected val dataStore: LoginStateUpdater by inject()

    /**
     * Hook for subclasses. run() passes true when the user cancels the AccountManager flow, and
     * false on authenticator or I/O errors.
     */
    open fun logLoginOutcome(cancelled: Boolean) {
        LOG.info("Login " + if (cancelled) "cancelled" else "failed")
    }

    /**
     * Registered in onStart only when this is a FindLoginDetailsActivity, and unregistered in
     * onStop.
     */
    private val cdapResultReceiver = object :
        LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CdapRequestComplete") {
        override fun onReceive(context: Context, intent: Intent) {

            // Extract the result from the intent
            val result: CdapResult = CdapResult.values()[intent.getIntExtra("CdapResult", 7)]

            // The int extra indexes CdapResult in declaration order. A missing extra falls back to
            // index 7.
            LOG.info("Received CDAP result: $result")

            // remove any progress dialogue
            removeDialog(20)

            // If we're on FindLoginDetailsActivity, this was a dynamic link. Restore remembered CDAP ID
            // and credentials.

            if (this@BaseLoginActivity is FindLoginDetailsActivity) {
                // The dynamic-link values were parked under these keys. They are read back and
                // then deleted, so they are restored only once. The password comes from
                // CredentialStore, not AccountTypes.
                cdapId = AccountTypes.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.dynamicCdapId")
                subscriberNumber = AccountTypes.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.dynamicSubscriber")
                password = get<CredentialStore>().getPassword("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.dynamicPassword")
                AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.dynamicCdapId")
                AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.dynamicSubscriber")
                get<CredentialStore>().remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.dynamicPassword")
            }

            // Process the result
            with(result) {
                when (this) {
                    // A list success is only logged; nothing is launched from this receiver for
                    // it.
                    CdapResult.CDAP_LIST_SUCCESS -> {
                        LOG.info("CDAP retrieval successful")
                    }

                    // Every failure listed here records a "False" launch metric and sends the user
                    // to manual service provider selection.
                    CdapResult.CDAP_CONNECTION_ERROR,
                    CdapResult.CDAP_JSON_ERROR,
                    CdapResult.CDAP_SERVER_ERROR,
                    CdapResult.CDAP_DISK_WRITE_ERROR,
                    CdapResult.CDAP_UNEXPECTED_ERROR -> {

                        LaunchTracker.logLaunch("False")

                        LOG.info("CDAP retrieval was not successful, reason: $name CDAP ID = $cdapId, taking user to CDAP selection screen")
                        ServiceProviderSelectionActivity::class.java.let { activityClass ->
                            LOG.info("Failed fetching branding for service provider id received from dynamic link")
                            val nextActivity = Intent(
                                this@BaseLoginActivity,
                                activityClass
                            )
                            launchActivity(nextActivity)
                        }
                    }
                    // Only a scanner screen reacts to an unknown host, by showing a toast and
                    // closing. On any other screen the result is just logged.
                    CdapResult.CDAP_UNKNOWN_HOST -> {
                        LOG.info("Cannot resolve host")
                        val thisActivity = this@BaseLoginActivity
                        if (thisActivity is ScannerActivity){
                            LOG.info("No network connection available - return to FindLoginDetails")
                            Toaster(thisActivity).showToastById(R.string.error_cdap_no_network_connection)
                            thisActivity.finish()
                        }
                    }
                    CdapResult.CDAP_BRANDING_SUCCESS -> {
                        // Branding is ready, so the SDK manager is initialised and a "True" metric
                        // recorded. Binding then drives navigateNextScreen through the service
                        // connection, and a scanner screen closes itself.
                        ZoomSdkManager.getInstance().initialize(this@BaseLoginActivity)
                        LaunchTracker.logLaunch("True")
                        bindAppService()
                        (this@BaseLoginActivity as? ScannerActivity)?.finish()
                        LOG.info("CDAP retrieval successful")
                    }
                }
            }
        }
    }

    /**
     * Open the AppService
     */
    fun bindAppService() {
        // An existing binding will not call onServiceConnected again, so navigation has to be
        // triggered directly.
        if (serviceBound) {
            // The app service is already bound. navigateNextScreen will launch the destination screen
            navigateNextScreen();
        } else {
            LOG.info("Bind to AppService")
            val bindIntent = Intent(this, AppService::class.java)

            // bindService returns false when the service cannot be bound. serviceBound then stays
            // false and no connection callback, and so no navigation, follows.
            serviceBound = bindService(
                bindIntent,
                serviceConnection, Context.BIND_AUTO_CREATE
            )
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LOG.info("onServiceConnected: $name, $service")
            // A binder of another type leaves serviceBinder null. accountInterface and appContext
            // then keep whatever values they had before.
            serviceBinder = service as? ServiceBinderInterface
            if (serviceBinder != null) {
                accountInterface = serviceBinder?.accountInterface
                appContext = serviceBinder!!.appContext
            }
            LOG.info("with accountInterface: $accountInterface")
            // Called even when the cast failed, because navigateNextScreen does its own
            // accountInterface null check.
            navigateNextScreen()
        }

        // Only the interface and binder are dropped. serviceBound stays true, so unbindAppService
        // will still unbind.
        override fun onServiceDisconnected(name: ComponentName?) {
            LOG.info("onServiceDisconnected: $name")
            accountInterface = null
            serviceBinder = null
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. A LOGGED_IN broadcast sent while this
     * screen exists closes it through onLoginSuccess.
     */
    private val loggedInReceiver = object :
        LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LOGGED_IN") {
        override fun onReceive(context: Context, intent: Intent) {
            LOG.info("Successful log in");
            onLoginSuccess()
        }
    };

    /**
     * Add a new account through the AccountManager, passing on any dynamic link details.
     */
    fun addNewAccount() {
        LOG.info("Add a new account")

        // The bundle is always built, but it is passed as addAccount options only when a CDAP ID
        // exists. The activity is passed as both host and callback, with a null handler, so run()
        // is called on the main thread.
        val bundle: Bundle = buildDynamicLinkBundle()
        AccountManager.get(this).addAccount(
            AccountTypes.ACCOUNT_TYPE, AccountTypes.ACCOUNT_TYPE, null,
            if (cdapId == null)
                null
            else bundle,
            this, this, null
        )
    }

    /**
     * Handle a deep link, reading the CDAP ID, subscriber number and password from its query parameters.
     * @param deepLink extracted from the received intent
     */
    fun handleDeepLink(deepLink: Uri) {
        // Keys match case-insensitively. Parameters missing from the link leave earlier values in
        // the fields untouched.
        for (key in deepLink.queryParameterNames) {
            if ("android_id".equals(key, ignoreCase = true)) {
                cdapId = deepLink.getQueryParameter(key)
                LOG.info("Deep link CDAP ID = $cdapId")
            } else if ("subscriber".equals(key, ignoreCase = true)) {
                subscriberNumber = deepLink.getQueryParameter(key)
                LOG.info("Deep link subscriber number = $subscriberNumber")
            } else if ("password".equals(key, ignoreCase = true)) {
                password = deepLink.getQueryParameter(key)
            }
        }

        // If a CDAP ID has been supplied, check whether it is the DEV one, and set the UseDevCdap preference
        // accordingly.

        if (!cdapId.isNullOrEmpty()) {
            // Example: an ID of "abc_cdapdev_42" becomes "42" and UseDevCdap is written true. An
            // ID without the marker is kept as is and the flag is written false.
            if (cdapId!!.contains("cdapdev_")) {
                cdapId = cdapId!!.substring(cdapId!!.indexOf("cdapdev_") + "cdapdev_".length)
                appPreferences.writeBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UseDevCdap", true)
            } else {
                appPreferences.writeBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UseDevCdap", false)
            }

            // A stored service provider means the CDAP launch metric is not required.
            if (appPreferences.preferences
                    .contains("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ServiceProviderID")
            ) {
                LaunchTracker.logLaunch("Not required")
            }
        }
    }

    fun buildDynamicLinkBundle(): Bundle {
        val bundle = Bundle()
        // takeIf here is only a null check on cdapId. Subscriber and password are copied even when
        // null, and without a CDAP ID the bundle comes back empty.
        bundle.takeIf { cdapId != null }?.let {
            bundle.putString("DYNAMIC_LINK_ANDROID_ID_KEY", cdapId)
            bundle.putString("DYNAMIC_LINK_SUBSCRIBER_KEY", subscriberNumber)
            bundle.putString("DYNAMIC_LINK_PASSWORD_KEY", password)
        }
        return bundle
    }

    // AccountManagerCallback<Bundle>
    override fun run(accountManagerFuture: AccountManagerFuture<Bundle>) {
        try {
            // Because this runs as the completion callback, the future is already done. getResult
            // either returns the bundle or throws one of the three caught exceptions.
            val result = accountManagerFuture.getResult()
            LOG.info("AccountManager has returned for $this with result $result")

            // If we get here, we have successfully logged in.
            AppLauncher.INSTANCE.launch(this, accountSession, null, null)
            // The mailbox app launch above is started first, because onLoginSuccess finishes this
            // activity.
            onLoginSuccess()
        } catch (e: OperationCanceledException) {
            LOG.info("User cancelled login, exiting")
            logLoginOutcome(true)
        } catch (e: AuthenticatorException) {
            LOG.info("Failed to login, exiting: $e")
            logLoginOutcome(false)
        } catch (e: IOException) {
            LOG.info("IOException, exiting: $e")
            logLoginOutcome(false)
        }
    }

    /**
     * Launch the specified activity (only)
     * @param intent the intent describing the activity
     */
    fun launchActivity(intent: Intent) {
        LOG.info("Launch activity: $intent")
        // Determine whether or not this is the first activity in the application by checking if the
        // ActivityType of the current activity is a splashscreen/loading screen or not
        val isFirstActivity = activityType == ActivityType.SPLASHSCREEN
        // Only a SPLASHSCREEN activity marks the next screen as the first one; every other type
        // sends false.
        startActivity(intent.putExtra("IsFirstActivity", isFirstActivity))
    }


    fun unbindAppService() {
        if (serviceBound) {
            // Clearing the flag makes a second call, such as the one from onDestroy, do nothing.
            super.unbindService(serviceConnection)
            serviceBound = false
        }
    }



    /**
     * The companion is named LaunchTracker and also holds LOG. The receiver and subclasses can
     * therefore log and record launch metrics without an instance.
     */
    companion object LaunchTracker : KoinComponent {
        private val LOG = TaggedLogger(BaseLoginActivity::class.java)

        fun logLaunch(entry: String) {
            val params = ParamsMap()
            params.withParam("service provider identified", entry)
            // Within this class the entry is "True", "False" or "Not required". The analytics
            // tracker is fetched from Koin on every call.
            get<AnalyticsTracker>().dispatch("App launched using CDAP login link", params, null, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        loggedInReceiver.register()

        // Initialise the cdapID from an intent. If we're in FindLoginDetailsActivity,
        // this can be overwritten later
        if (intent.hasExtra("DYNAMIC_LINK_ANDROID_ID_KEY")) {
            // Read before super.onCreate so the fields are already set when superclass setup runs.
            // A later deep link or the CDAP receiver may overwrite them.
            cdapId = intent.getStringExtra("DYNAMIC_LINK_ANDROID_ID_KEY")
            subscriberNumber = intent.getStringExtra("DYNAMIC_LINK_SUBSCRIBER_KEY")
            password = intent.getStringExtra("DYNAMIC_LINK_PASSWORD_KEY")
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(i: Int): Dialog {
        // Id 20 is the please-wait dialog that the CDAP receiver removes. It cannot be cancelled
        // by the user.
        if (i == 20) {
            val indeterminate = ProgressDialog(this)
            indeterminate.setMessage(getString(R.string.please_wait))
            indeterminate.setCancelable(false)
            return indeterminate
        }
        return super.onCreateDialog(i)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.prelogin_menu, menu)
        return true
    }

    override fun onDestroy() {
        loggedInReceiver.unregister()
        // When the activity is destroyed, cancel any pending coroutines before destroying the activity
        dataStore.scope.cancel()

        super.onDestroy()
        // unbindAppService does nothing when no binding is held.
        unbindAppService()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.getItemId() == R.id.prelogin_menu_about) {
            // Log user being on the about screen
            LOG.logUser("Menu option for about menu pressed")

            // Start About activity
            startActivity(Intent(this, AboutActivity::class.java))
            true
        } else super.onOptionsItemSelected(menuItem)
    }

    override fun onStart() {
        if (this is FindLoginDetailsActivity) {
            cdapResultReceiver.register()
        }

        // Record the name of this activity in a static variable, so that this information is available
        // elsewhere in the application.

        if (this !is SplashScreenActivity){
            // navigateNextScreen reads this value back and compares it with the
            // FindLoginDetailsActivity class name.
            StaticStringHolder.sharedValue = this.javaClass.name
        }

        super.onStart()
    }

    override fun onStop() {
        cdapResultReceiver.unregister()

        super.onStop()
    }

    /**
     * In this class only SPLASHSCREEN and LANDING_PAGE are compared against.
     */
    enum class ActivityType {
        SPLASHSCREEN, LANDING_PAGE, CHOOSE_PROVIDER, POST_CDAP, FIND_LOGIN_DETAILS, QR_SCANNER
    }

    fun onLoginSuccess() {
        LOG.info("Login success");

        // Both a successful run() and the LOGGED_IN broadcast end here, which reports the login to
        // ImHelper and then closes this screen.
        get<ImHelper>().notifyLoggedIn(this)
        finish()
    }

    // Navigates user to the first screen
    fun navigateNextScreen() {
        // Check we are connected to the AppService
        if (accountInterface == null) {
            // Nothing happens before the service connects. onServiceConnected calls back in once
            // it does.
            return
        }

        // Look up the first mailbox we have and launch it. If none is found the account will just be setup
        // ready to start fresh.
        val mailboxManager = appContext!!.queueHolder
        var mailbox: ContentValues? = null

        val mailboxStore = mailboxManager.mailboxStore!!

        synchronized(mailboxStore) {
            // The store is locked while it is queried. Only the first row is read, so with several
            // mailboxes the first one returned is used.
            val cursor: Cursor? = mailboxStore.queryMailboxes()
            if (cursor != null) {
                cursor.moveToFirst()
                mailbox = ContactValuesReader.readValues(cursor)
            }
        }

        // If we didn't find a mailbox, remove any stale accounts of our type
        if (mailbox == null) {
            // With no mailbox, every account of this type is removed, so the addNewAccount branch
            // below starts from a clean slate.
            for (account in mailboxManager.accountManager.accountManager.getAccountsByType(
                AccountTypes.ACCOUNT_TYPE
            )) {
                MailboxManager.LOG.info("Remove account $account")
                mailboxManager.accountManager.accountManager.removeAccount(
                    account, null,
                    null
                )
            }
        }
        val mailboxPresent = (mailbox != null)
        // -1 stands for no mailbox. The later mailboxId == -1L branch is reached only when a
        // present mailbox row holds -1.
        val mailboxId = if (mailboxPresent) mailbox!!.getAsLong("_id") else -1L
        LOG.info(
            ((if (mailboxPresent) "Has " else "Doesn't have ") + "current mailbox "
                    + (if (mailboxPresent) mailboxId else ""))
        )
        // A stored service provider counts only if we have logged in before
        val hasAnalysedCdap = AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", mailboxPresent) &&
            appPreferences.preferences.contains("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ServiceProviderID")
        LOG.info((if (hasAnalysedCdap) "Found" else "No") + " stored service provider")

        LOG.info("Not using CDAP")

        // Read any meeting details from the incoming intent
        MeetingParams.fromIntent(intent)

        if (mailboxPresent) {
            isCdapLoginRequired()
        }

        val senderActivity: String? = StaticStringHolder.sharedValue
        val isSignUpNeeded =
            senderActivity != null && senderActivity == FindLoginDetailsActivity::class.java.name

        val isLandingPageNeeded = activityType == ActivityType.LANDING_PAGE && !cdapId.isNullOrEmpty()

        val signupPrefs = IncomingOutgoingSignupActivity.getKoin().get<LoginPrefs>()
        // Signup counts as complete when the Signup flag is set. If that flag was never written it
        // falls back to the PrefsEULA flag, and with neither it is false.
        val signupComplete = signupPrefs.getBoolean(
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.Signup",
            signupPrefs.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA", false)
        )
        // The branches are tried in order: signup, terms, no mailbox, forced add, id -1, then
        // re-login or launch. Only the first match runs.
        if (!signupComplete) {
            val nextActivity: Intent
            LOG.info("Need incoming/outgoing signup")
            // The fields are copied into locals, so the bundle holds the values read at this
            // moment.
            val cdapId = this.cdapId;
            val subscriberNumber = this.subscriberNumber;
            val password = this.password

            nextActivity = Intent(this, IncomingOutgoingSignupActivity::class.java)


            val signupBundle = Bundle();
            cdapId?.let {
                signupBundle.putString("DYNAMIC_LINK_ANDROID_ID_KEY", cdapId)
                signupBundle.putString("DYNAMIC_LINK_SUBSCRIBER_KEY", subscriberNumber)
                signupBundle.putString("DYNAMIC_LINK_PASSWORD_KEY", password)
            }
            nextActivity.putExtras(signupBundle)
            // Clear the stack to go back
            nextActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            launchActivity(nextActivity)
        } else if (loginPrefs.needsEula()) {
            LOG.info("Need to agree to terms")
            val activity = Intent(this, TermsActivity::class.java)

            // Whether the terms screen should show the carrier specific EULA terms
            activity.putExtra(
                "ShowCarrierEula",
                loginPrefs.hasAcceptedEula()
            )
            activity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            launchActivity(activity)
        } else if (!mailboxPresent) {
            LOG.info("No mailbox, need to add account")

            addNewAccount()
        } else if(intent.getBooleanExtra("ForceAddAccount", false)) {
            // If we reach here, we know we have a mailbox present

            LOG.info("Add account as CoS has changed")
            addNewAccount()
        } else if (mailboxId == -1L) {
            LOG.info("Add account as last resort")
            addNewAccount()
        } else  {
            LOG.info("Already have mailbox - launch it")
            val mailboxIdValue = mailboxId!!

            // Re-login path. confirmCredentials shows the authenticator for the stored number, and
            // its result returns to run(). Without mailbox values, a new account is added instead.
            if (isCdapLoginRequired()) {
                val mailboxValues: ContentValues? = accountInterface!!.mailboxValues
                if (mailboxValues == null) {
                    LOG.warn("No mailbox data found for mailbox $mailboxIdValue")
                    addNewAccount()
                } else {
                    LOG.info("Force user to login again to mailbox $mailboxIdValue")
                    val number = mailboxValues.getAsString("number")
                    LOG.info("Make user login again for account $number")
                    val account = Account(number, AccountTypes.ACCOUNT_TYPE)
                    AccountManager.get(this).confirmCredentials(
                        account,
                        if (cdapId != null) {
                            buildDynamicLinkBundle()
                        } else {
                            null
                        },
                        this,
                        this, null
                    )
                    // With confirmCredentials, we stay on the splash screen.
                }
            } else {
                // With no re-login requirement, the mailbox app is launched directly, and this
                // intent's extras and data are forwarded to it.
                AppLauncher.INSTANCE.launch(
                    this, accountSession,
                    this.intent.extras, this.intent.data
                )
            }
        }

        // Every path above reaches this check, so a splash screen always closes after choosing its
        // next step.
        if (activityType == ActivityType.SPLASHSCREEN){
            finish();
        }
    }

    /**
     * A CDAP login is required when PPS data is present, or when registration or Wi-Fi calling
     * is required and no PPS data has been stored.
     */
    fun isCdapLoginRequired(): Boolean {
        // Example: if registration is required and getPpsData returns null, the result is true
        // even with no PPS mailbox entry. If a PPS mailbox entry exists, it is true whatever the
        // feature gate says.
        val ppsDataStorage = get<PpsAuthReporter>()
        val ppsPresent = ppsDataStorage.mailboxEntry != null
        val cosFeatureGate = get<CosFeatureGate>()
        val registrationOrWifiRequired =
            cosFeatureGate.isRegistrationRequired() || cosFeatureGate.isWifiCallingActive()

        return (registrationOrWifiRequired && get<PpsDataStore>().getPpsData() == null) || ppsPresent
    }
}
