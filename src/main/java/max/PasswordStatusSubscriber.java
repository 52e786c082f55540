/*
 * Reads a mailbox's security email and password expiry settings from a JSON response. The email
 * fields are kept for writeToContentValues, and the expiry fields are passed to a
 * PasswordExpiryChecker. processData is the entry point: it parses the fields, may create the
 * expired-password notification channel, and stores the new expiry values when the change date or
 * aged flag differs from what the checker's repository holds. On such a change it also logs the
 * days left, locks the account if the password has expired, and calls notifyExpired.
 * CommPortalSession, AccountLockHandler and BrandingUtils come from the Koin root scope.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import android.content.ContentValues;

import java.util.Objects;

import org.json.JSONObject;

public final class PasswordStatusSubscriber extends BaseSubscriber implements KoinComponent {
    public String securityAddress;
    public boolean allowEmailLogin;
    public boolean allowEmailLoginExists;
    public String passwordChangedDate;
    public boolean passwordAged;
    public final PasswordExpiryChecker passwordExpirationHelper;
    public final Lazy lazyPasswordPolicy;
    public static final TaggedLogger log;
    public static final ProtocolVersion defaultVersion;

    @Override
    public void processData(JSONObject jsonObject, JSONObject request, boolean flag) {
        Intrinsics.checkNotNullParameter(jsonObject, "data");
        // A missing key gives an empty string rather than null, so the later string concatenations
        // and comparisons never see null from an absent field.
        this.securityAddress = jsonObject.optString("SecurityAddress", "");
        this.allowEmailLogin = jsonObject.optBoolean("AllowEmailLogin", false);

        Object allowEmailLoginValue = jsonObject.opt("AllowEmailLogin");
        // Tracks whether the key is present, separately from its value. For example, an absent key
        // gives false, an empty string gives false, and a present true or false gives true.
        this.allowEmailLoginExists = allowEmailLoginValue != null && !Intrinsics.areEqual(allowEmailLoginValue, "");

        this.passwordChangedDate = jsonObject.optString("PasswordChangedDate", "");

        boolean isPasswordAged = jsonObject.optBoolean("IsPasswordAged", false);
        this.passwordAged = isPasswordAged;

        // The notification channel is created only where the platform has channels and the response carries
        // at least one of the two expiry fields.
        if (AppSettings.INSTANCE.isEnabled()) {
            Object changedDateValue = jsonObject.opt("PasswordChangedDate");
            if (changedDateValue != null || jsonObject.opt("IsPasswordAged") != null) {
                AppContext context = this.context;
                Intrinsics.checkNotNullParameter(context, "context");

                // Logs "Create Password Expired Notification Channel".
                AppSettings.channelSetup.createPasswordExpiredChannel(context);
            }
        }

        PasswordExpiryChecker expiryChecker = this.passwordExpirationHelper;
        String changedDate = this.passwordChangedDate;
        boolean aged = this.passwordAged;
        expiryChecker.refreshDaysLeft();
        // Compares against the repository's stored values, not the checker's cached ones. When
        // both match, nothing is stored, logged, locked or notified, so repeating an identical
        // response does nothing here.
        if (!Intrinsics.areEqual(expiryChecker.passwordRepository.getPasswordChangeDate(), changedDate) || expiryChecker.passwordRepository.isPasswordAged() != aged) {
            TaggedLogger expiryLog = PasswordExpiryChecker.LOG;
            expiryLog.info("Password expiry values have changed: PasswordChangeDate: " + changedDate + " IsPasswordAged: " + aged);
            // These preference keys are what the repository getters used in the comparison above
            // read back on the next call.
            expiryChecker.passwordRepository.putString("PREFERENCE_PASSWORD_CHANGE_DATE", changedDate);
            expiryChecker.passwordRepository.putBoolean("PREFERENCE_PASSWORD_AGED", aged);
            // The second refresh recomputes daysLeft and expiryText from the values just
            // stored, before they are logged or checked.
            expiryChecker.refreshDaysLeft();
            // A daysLeft of Integer.MAX_VALUE marks expiry as not configured, so no expiry date is
            // logged.
            if (expiryChecker.daysLeft == Integer.MAX_VALUE) {
                expiryLog.info("Password expiry not enabled in Class Of Service");
            } else {
                CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Account password will expire in ").append(expiryChecker.daysLeft).append(" days. Expiry date: "), expiryChecker.expiryText, expiryLog);
            }
            expiryLog.info(CommonUtils.newStringBuilder("Has password expired: ").append(expiryChecker.expired).toString());
            // The account is locked before notifyExpired() runs, and only on a change, so an
            // unchanged expired state doesn't lock it again.
            if (expiryChecker.expired) {
                ((AccountLockHandler) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AccountLockHandler.class), null, null))
                        .lockAccount("Password expired. User prevented from accessing their account");
            }
            expiryChecker.notifyExpired();
        }

        StringBuilder message = CommonUtils.newStringBuilder("Extracted security email address '");
        message.append(this.securityAddress);
        message.append("' with allow email login value ");
        message.append('\'');
        message.append(this.allowEmailLogin);
        message.append("' for current mailbox from JSON: ");
        message.append(jsonObject);
        message.toString();

        // Forces the lazy BrandingUtils lookup; the first call runs the Koin lookup and later
        // calls reuse its result.
        Objects.requireNonNull((BrandingUtils) this.lazyPasswordPolicy.getValue());
    }

    @Override
    public String getVersion() {
        EasVersionResolver resolver = EasVersionResolver.INSTANCE;
        ProtocolVersion version = ((CommPortalSession) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CommPortalSession.class), null, null)).getVersion();
        // Uses the session's protocol version, or the default 9.2 when the session reports none,
        // and returns whatever EasVersionResolver maps it to.
        String resolved = EasVersionResolver.resolveVersion(version == null ? defaultVersion : version);
        return resolved;
    }

    /**
     * Writes the values from the last processData call. Before any parse, the email column is an
     * empty string and both flag columns are false.
     */
    public void writeToContentValues(ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(contentValues, "values");
        contentValues.put("security_email", this.securityAddress);
        contentValues.put("allow_email_login", Boolean.valueOf(this.allowEmailLogin));
        contentValues.put("allow_email_login_exists", Boolean.valueOf(this.allowEmailLoginExists));
    }

    public PasswordStatusSubscriber(CommandContext context, PasswordExpiryChecker expiryChecker) {
        // Passes the subscriber's fixed name and the command context to BaseSubscriber.
        super("Msph_Subscriber_BaseInformation", context);

        Intrinsics.checkNotNullParameter(context, "parameters");
        Intrinsics.checkNotNullParameter(expiryChecker, "passwordExpirationHelper");

        this.passwordExpirationHelper = expiryChecker;
        // The strings start empty, so writeToContentValues never writes null even if processData
        // hasn't run.
        this.securityAddress = "";
        this.passwordChangedDate = "";

        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        // With SYNCHRONIZED mode, concurrent first reads resolve BrandingUtils only once.
        this.lazyPasswordPolicy = kotlin.LazyKt.lazy(mode, new PasswordStatusSubscriberBrandingUtilsProvider(this, null, null));
    }

    static {
        log = new TaggedLogger(PasswordStatusSubscriber.class);
        // Fallback used by getVersion when the session has no version.
        defaultVersion = new ProtocolVersion("9.2");
    }
}
