/*
 * Drives mailbox login and the setup after it. loginNewMailbox and loginExisting store the uri and
 * password, wrap the caller's StatusListener in a LoginCallback, and hand the mailbox to the
 * MailboxManager. On success, onMailboxStatus registers an Android account with the token and
 * settles the mailbox row id. It then picks features from the class of service and either finishes
 * at once or waits for a PPS configuration broadcast. finishLogin then enables components and
 * reports success to the caller. Collaborators come from Koin through four synchronized lazies.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.cysadex.contacts.ContactsSyncService;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;
import com.cysadex.engine.LoggedInBootReceiver;
import com.cysadex.pjsip.PJSUA;

import java.util.Iterator;
import java.util.Objects;

public final class LoginManager implements MailboxLoginHandler, KoinComponent {
    public static final TaggedLogger logger = new TaggedLogger(LoginManager.class);
    /**
     * Sent as the auth_user_name extra of the LOGGED_IN service intent.
     */
    public String authUserName;
    public final AppContext context;
    /**
     * Resolves a NativeCallInterceptor, reached through getSyncManager.
     */
    public final Lazy syncManager;
    /**
     * Resolves BrandingUtils, the source of the host and customer for new-mailbox logins.
     */
    public final Lazy session;
    /**
     * Resolves the CosFeatureGate that onMailboxStatus and finishLogin read feature flags from.
     */
    public final Lazy featureSettings;
    /**
     * Resolves the BroadcastSender used to unregister the PPS receiver.
     */
    public final Lazy receiverRegistry;
    /**
     * Set by each login call and cleared at the end of onMailboxStatus, after it has been copied
     * into the service intent.
     */
    public String password;
    /**
     * Recorded when a login inserts a new mailbox row; applyMailboxId hands it out.
     */
    public long mailboxId;
    /**
     * Forwarded as the uri extra of the LOGGED_IN intent.
     */
    public String uri;

    /**
     * Wraps the caller's listener for one login attempt. Every status path first calls
     * resolveMailboxes for mailboxNumber, which must then be non-null, and only then forwards.
     * Success is forwarded only from finishLogin.
     */
    public final class LoginCallback implements StatusListener {
        public final StatusListener callback;
        /**
         * -1 marks a new mailbox from loginNewMailbox; any other value is the existing row id
         * passed to loginExisting.
         */
        public final long mailboxRowId;
        public final String mailboxNumber;

        /**
         * One-shot listener for the PPS config broadcast, registered only when no PPS data exists
         * at login time. It fails or finishes the login, then unregisters itself.
         */
        public final class PpsConfigReceiver extends LocalReceiver {
            public final AccountRecord account;

            public PpsConfigReceiver(AccountRecord account) {
                super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.PPS_CONFIG_GOT");
                Intrinsics.checkNotNullParameter(account, "account");
                this.account = account;
            }

            @Override
            public void onReceive(Context unusedContext, Intent intent) {
                Intrinsics.checkNotNullParameter(unusedContext, "unusedContext");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // An error_message_id extra means PPS failed; its value is reported through
                // onStatus with code -1.
                if (intent.hasExtra("error_message_id")) {
                    LoginManager.logger.info("Failed to log in due to PPS error");
                    LoginCallback.this.onStatus(intent.getStringExtra("error_message_id"), -1);
                    // For a new mailbox, the session state, the account just added and the stored
                    // mailboxes are cleared. For an existing mailbox, only the saved auth token is
                    // invalidated.
                    if (LoginCallback.this.mailboxRowId == -1L) {
                        LoginCallback.this.getLoginManager().context.getSessionState().reset();
                        this.account.accountManager.removeAccount(this.account.account, null, null);
                        LoginManager.this.context.getDatabaseAdapter().clearMailboxes("SIP PS Error");
                    } else {
                        AccountRecord accountRecord = this.account;
                        accountRecord.accountManager.invalidateAuthToken(accountRecord.accountType, accountRecord.authToken);
                    }
                } else {
                    LoginManager.logger.info("Successfully got config from PPS");
                    LoginCallback.this.finishLogin(this.account);
                }
                // Runs after both outcomes. An IllegalArgumentException is swallowed so that the
                // final resolveMailboxes still runs.
                try {
                    ((BroadcastSender) LoginManager.this.receiverRegistry.getValue()).unregisterReceiver(this);
                } catch (IllegalArgumentException unused) {
                    LoginManager.logger.info("Ignore IllegalArgumentException when unregistering PPS state receiver, likely already unregistered");
                }
                MailboxManager nd = LoginManager.this.context.getQueueHolder();
                String str = LoginCallback.this.mailboxNumber;
                Intrinsics.checkNotNull(str);
                nd.resolveMailboxes(str);
            }
        }

        /**
         * Groups what one successful login needs: the AccountManager, an Account named by the
         * mailbox number under the fixed account type, the mailbox and its auth token.
         * mailboxRowId is filled in later by onMailboxStatus.
         */
        public final class AccountRecord {
            public long mailboxRowId;
            public final AccountManager accountManager;
            public final Account account;
            public final String accountType = AccountTypes.ACCOUNT_TYPE;
            public final Mailbox mailbox;
            public final String authToken;

            public AccountRecord(Context context, String str, Mailbox mailbox, String str2) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(mailbox, "mailbox");
                this.mailbox = mailbox;
                this.authToken = str2;
                AccountManager accountManager = AccountManager.get(context);
                Intrinsics.checkNotNullExpressionValue(accountManager, "AccountManager.get(context)");
                this.accountManager = accountManager;
                this.account = new Account(str, this.accountType);
            }
        }

        final LoginManager getLoginManager() {
            return LoginManager.this;
        }

        public LoginCallback(StatusListener statusListener, long j, String str) {
            Intrinsics.checkNotNullParameter(statusListener, "callback");
            this.callback = statusListener;
            this.mailboxRowId = j;
            this.mailboxNumber = str;
        }

        @Override
        public void onStatusCode(int i) {
            MailboxManager nd = LoginManager.this.context.getQueueHolder();
            String str = this.mailboxNumber;
            Intrinsics.checkNotNull(str);
            nd.resolveMailboxes(str);
            this.callback.onStatusCode(i);
        }

        @Override
        public void onStatus(String str, int i) {
            MailboxManager nd = LoginManager.this.context.getQueueHolder();
            String str2 = this.mailboxNumber;
            Intrinsics.checkNotNull(str2);
            nd.resolveMailboxes(str2);
            this.callback.onStatus(str, i);
        }

        /**
         * Runs when login succeeds, with str as the auth token. Success reaches the caller only
         * through finishLogin, either directly from here or later from PpsConfigReceiver when PPS
         * data is still missing.
         */
        @Override
        public void onMailboxStatus(Mailbox mailbox, String str) {
            TaggedLogger taggedLogger;
            Intrinsics.checkNotNullParameter(mailbox, "mailbox");
            taggedLogger = LoginManager.logger;
            taggedLogger.info("Successfully logged in " + mailbox);
            AccountRecord accountRecord = new AccountRecord(LoginManager.this.context, this.mailboxNumber, mailbox, str);
            // Account creation and the find-or-insert of the mailbox row run under the
            // MailboxManager's monitor, so they cannot interleave with other code that locks that
            // object.
            synchronized (LoginManager.this.context.getQueueHolder()) {
                String accountMessage = "add account explicitly " + accountRecord + " " + android.os.Process.myUid();
                // Adds the account with no password or extras, then stores the token under the
                // account type.
                accountRecord.accountManager.addAccountExplicitly(accountRecord.account, null, null);
                accountRecord.accountManager.setAuthToken(accountRecord.account, accountRecord.accountType, str);
                long rowId = this.mailboxRowId;
                // For a new-mailbox login, an existing row with the same number is reused rather
                // than inserting a duplicate. Only a fresh insert updates this manager's
                // mailboxId.
                if (rowId == -1L) {
                    DatabaseAdapter mailboxDatabase = LoginManager.this.context.getDatabaseAdapter();
                    String number = this.mailboxNumber;
                    Intrinsics.checkNotNull(number);
                    ContentValues p = mailboxDatabase.findMailbox(number);
                    if (p != null) {
                        taggedLogger.warn("Mailbox already exists " + this.mailboxNumber);
                        Long asLong = p.getAsLong("_id");
                        Intrinsics.checkNotNullExpressionValue(asLong, "mailboxData.getAsLong(BaseColumns._ID)");
                        accountRecord.mailboxRowId = asLong;
                    } else {
                        mailbox.saveToDatabase();
                        taggedLogger.info("Logged into new mailbox: " + mailbox.mailboxId);
                        accountRecord.mailboxRowId = LoginManager.this.mailboxId = mailbox.mailboxId;
                    }
                    // Removes the "last target number" preference after either new-mailbox
                    // outcome.
                    AccountTypes.remove("last target number");
                } else {
                    accountRecord.mailboxRowId = rowId;
                }
            }
            // Persists whichever row id the branch above chose.
            AccountTypes.putLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MailboxId", accountRecord.mailboxRowId);
            Objects.requireNonNull(LoginManager.this.getSession());
            Objects.requireNonNull(PJSUA.Companion);
            if (PJSUA.initializationSuccess == null) {
                TaggedLogger pjsuaLog = PJSUA.log;
            }
            // The SIP stack's initialization result must already be known here; a null flag fails
            // checkNotNull.
            Boolean bool = PJSUA.initializationSuccess;
            Intrinsics.checkNotNull(bool);
            // VoIP counts only when the stack initialized and the class of service allows it. The
            // third flag is read from isCellularOnlyAllowed on the feature gate.
            boolean z2 = bool && mailbox.getSubscriberInformation().getCos().isVoipAllowed();
            boolean z3 = mailbox.getSubscriberInformation().getCos().isNativeVoiceAllowed();
            boolean n = LoginManager.getFeatureSettings(LoginManager.this).isCellularOnlyAllowed();
            LoginManager.logger.info("VoIP allowed " + z2 + ", NativeVoice allowed " + z3 + ", IM allowed " + n);
            String str2 = mailbox.pendingNumber;
            // pendingNumber, when set, takes precedence over the login number as the user name.
            String str3 = str2 != null ? str2 : this.mailboxNumber;
            // Example: VoIP, native voice and cellular-only all false take this branch. It stores
            // the number as "user dn", disables the misc receiver and finishes without starting
            // AppService. Any true flag takes the else branch.
            if (!z2 && !z3 && !n) {
                logger.info("onLoginSuccess, account without VoIP, native voice or IM");
                if (str3 != null) {
                    Objects.requireNonNull(LoginManager.this);
                    Objects.requireNonNull((PpsDataStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null));
                    Intrinsics.checkNotNullParameter(str3, "phoneNumber");
                    PpsDataStore.PREFS.putString("user dn", str3);
                }
                LoginManager.getSyncManager(LoginManager.this).setMiscReceiverEnabled(false);
                finishLogin(accountRecord);
            } else {
                TaggedLogger taggedLogger2 = LoginManager.logger;
                taggedLogger2.info("onLoginSuccess, account with VoIP, native voice or IM");
                LoginManager.getSyncManager(LoginManager.this).setMiscReceiverEnabled(true);
                Objects.requireNonNull(LoginManager.this);
                // Without cached PPS data, finishing waits for the PPS broadcast. The service
                // intent below is sent in either case.
                if (((PpsDataStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null)).getPpsData() == null) {
                    taggedLogger2.info("We've not got any PPS data");
                    new PpsConfigReceiver(accountRecord).register();
                } else {
                    taggedLogger2.info("Already have some PPS data");
                    finishLogin(accountRecord);
                }
                Intent startIntent = new Intent(LoginManager.this.context, AppService.class);
                startIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_IN");
                startIntent.putExtra("user_name", str3);
                startIntent.putExtra("uri", LoginManager.this.uri);
                startIntent.putExtra("auth_user_name", LoginManager.this.authUserName);
                String currentPassword = LoginManager.this.password;
                // The password extra is left out when none is held.
                if (currentPassword != null) {
                    startIntent.putExtra("password", currentPassword);
                }
                Objects.requireNonNull(LoginManager.this.getSession());
                LoginManager.this.context.startService(startIntent);
            }
            ZoomSdkManager.Companion.getInstance().loginWithToken(LoginManager.this.context);
            // Cleared after both branches, so this manager holds no password past a successful
            // login.
            LoginManager.this.password = null;
            Iterator<AnalyticsBase> subscribers = ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).subscribers.iterator();
            while (subscribers.hasNext()) {
                subscribers.next().onLogin();
            }
        }

        /**
         * Enables the post-login components, resolves mailboxes and reports the mailbox and token
         * to the original listener. Components are only switched on here, never off.
         */
        public final void finishLogin(AccountRecord accountRecord) {
            // Native voice must be allowed by the class of service and chosen by the user (business SIM).
            boolean callInterceptionAllowed = LoginManager.getFeatureSettings(LoginManager.this).isNativeVoiceActive()
                    && LoginManager.getFeatureSettings(LoginManager.this).getCosSettings().isNativeVoiceEnabled();
            // Holds the same value as callInterceptionAllowed, so interception turns on exactly
            // when native voice is both active and enabled.
            boolean callHandlingAllowed = callInterceptionAllowed;
            // Contacts sync is keyed to the feature gate's call-waiting flag.
            boolean contactsSyncAllowed = LoginManager.getFeatureSettings(LoginManager.this).isCallWaitingEnabled();
            NativeCallInterceptor interceptor = LoginManager.getSyncManager(LoginManager.this);
            Objects.requireNonNull(interceptor);
            // The logged-in boot receiver is enabled for every finished login.
            interceptor.setComponentsEnabled(new Object[]{LoggedInBootReceiver.class}, true);
            if (callInterceptionAllowed || callHandlingAllowed) {
                LoginManager.getSyncManager(LoginManager.this).setNativeCallInterception(true);
            }
            if (contactsSyncAllowed) {
                NativeCallInterceptor syncManager = LoginManager.getSyncManager(LoginManager.this);
                Objects.requireNonNull(syncManager);
                syncManager.setComponentsEnabled(new Object[]{ContactsSyncService.class}, true);
            }
            MailboxManager nd = LoginManager.this.context.getQueueHolder();
            String str = this.mailboxNumber;
            Intrinsics.checkNotNull(str);
            nd.resolveMailboxes(str);
            this.callback.onMailboxStatus(accountRecord.mailbox, accountRecord.authToken);
        }
    }

    /**
     * Creates the four lazies without resolving anything. Each Koin lookup happens once, on first
     * use, under a lock.
     */
    public LoginManager(AppContext appContext) {
        Intrinsics.checkNotNullParameter(appContext, "context");
        this.context = appContext;
        LazyThreadSafetyMode wt = LazyThreadSafetyMode.SYNCHRONIZED;
        this.syncManager = LazyKt.lazy(wt, new LoginManager$syncManager$2(this, null, null));
        this.session = LazyKt.lazy(wt, new LoginManager$session$2(this, null, null));
        this.featureSettings = LazyKt.lazy(wt, new LoginManager$featureSettings$2(this, null, null));
        this.receiverRegistry = LazyKt.lazy(wt, new LoginManager$receiverRegistry$2(this, null, null));
    }

    /**
     * These static accessors let LoginCallback and its nested classes read the lazies through the
     * outer instance.
     */
    public static final NativeCallInterceptor getSyncManager(LoginManager loginManager) {
        return (NativeCallInterceptor) loginManager.syncManager.getValue();
    }

    public static final CosFeatureGate getFeatureSettings(LoginManager loginManager) {
        return (CosFeatureGate) loginManager.featureSettings.getValue();
    }

    /**
     * Stamps the mailbox with this manager's current mailboxId and returns the same value.
     */
    @Override
    public long applyMailboxId(Mailbox mailbox) {
        Intrinsics.checkNotNullParameter(mailbox, "mailbox");
        long j = this.mailboxId;
        mailbox.setMailboxId(j);
        return j;
    }

    public final BrandingUtils getSession() {
        return (BrandingUtils) this.session.getValue();
    }

    /**
     * Logs in the MailboxManager's current mailbox, taken from the manager rather than looked up
     * by these arguments. str is kept as the uri and j becomes the callback's row id. str2 is the
     * password and must be non-null.
     */
    @Override
    public void loginExisting(String str, long j, String str2, StatusListener statusListener) {
        Intrinsics.checkNotNullParameter(statusListener, "callback");
        this.uri = str;
        this.password = str2;
        Mailbox mailbox = this.context.getQueueHolder().mailbox;
        // With no current mailbox, the listener is cast to AuthResultRelay to report a deleted
        // account, so on this path it must be that type.
        if (mailbox == null) {
            logger.warn("loginExisting, but mailbox no longer exists");
            ((AuthResultRelay) statusListener).onStatusCode(R.string.ERROR_LOGIN_ACCOUNT_DELETED);
            return;
        }
        String str3 = mailbox.mailboxNumber;
        LoginCallback loginCallback = new LoginCallback(statusListener, j, str3);
        MailboxManager q = this.context.getQueueHolder();
        Intrinsics.checkNotNull(str2);
        q.logIn(mailbox, str2, loginCallback);
    }

    /**
     * Starts a login for a number not yet stored. str is the uri, str2 the mailbox number and str3
     * the password; the last two are required. Row id -1 marks the callback as new, and the
     * Mailbox is built with id -1 from the number, host and customer.
     */
    @Override
    public void loginNewMailbox(String str, String str2, String str3, StatusListener statusListener) {
        Intrinsics.checkNotNullParameter(statusListener, "callback");
        this.uri = str;
        this.password = str3;
        LoginCallback loginCallback = new LoginCallback(statusListener, -1L, str2);
        String c = getSession().getHost();
        String b = getSession().getCustomer();
        // A missing host or customer throws RuntimeException before any login starts, though the
        // uri and password are already stored by then.
        if (c == null) {
            throw new RuntimeException("Null CommPortal host");
        } else if (b != null) {
            MailboxManager q = this.context.getQueueHolder();
            Intrinsics.checkNotNull(str2);
            Intrinsics.checkNotNull(str3);
            Objects.requireNonNull(q);
            Intrinsics.checkNotNullParameter(c, "host");
            Intrinsics.checkNotNullParameter(b, "cust");
            Intrinsics.checkNotNullParameter(str2, "dn");
            Intrinsics.checkNotNullParameter(str3, "password");
            Intrinsics.checkNotNullParameter(loginCallback, "callback");
            Mailbox.Companion companion = Mailbox.Companion;
            AppContext appContext = q.context;
            // The manager's context must be initialized; otherwise Kotlin's uninitialized-property
            // exception is thrown.
            if (appContext != null) {
                AppContext appContext2 = q.context;
                if (appContext2 != null) {
                    PasswordExpiryChecker passwordExpiryChecker = new PasswordExpiryChecker(appContext2);
                    Intrinsics.checkNotNullParameter(q, "manager");
                    Intrinsics.checkNotNullParameter(appContext, "context");
                    Intrinsics.checkNotNullParameter(passwordExpiryChecker, "passwordExpirationHelper");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("number", str2);
                    contentValues.put("host", c);
                    contentValues.put("cust", b);
                    q.logIn(new Mailbox(-1L, contentValues, q, appContext, passwordExpiryChecker), str3, loginCallback);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        } else {
            throw new RuntimeException("Null CommPortal customization");
        }
    }

    /**
     * Returns the global Koin instance that the lazies above resolve from.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
