/*
 * Handles an account whose password must be re-entered. It finishes the given activity and, when
 * the feature gate reports registration required or Wi-Fi calling active, asks AppService to
 * unregister. It then requests an auth token for the mailbox's account from AccountManager,
 * passing the activity so the system can show the authenticator's credential screen. On a
 * successful result the callback logs the returned account fields and launches FolderMover to its
 * default target; login failures and I/O errors are only logged. The Koin accessor returns the
 * global container.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.engine.AppService;

import java.io.IOException;

public final class AccountLoginHandler extends MailboxException implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(AccountLoginHandler.class);
    /**
     * Its mailboxNumber becomes the account name when the token is requested.
     */
    public final MailboxNotificationManager.MailboxEntry mailbox;

    public AccountLoginHandler(MailboxNotificationManager.MailboxEntry mailboxEntry) {
        Intrinsics.checkNotNullParameter(mailboxEntry, "mailbox");
        this.mailbox = mailboxEntry;
    }

    @Override
    public void handle(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        TaggedLogger taggedLogger = LOG;
        String message = "Handle account needs password, activity: " + activity;
        // Nothing at all happens for an activity that is already finishing, so a repeat call on
        // the same activity starts no second token request.
        if (!activity.isFinishing()) {
            taggedLogger.warn("User needs to enter password, finishing activity " + activity);
            activity.finish();
            // The gate is looked up in the Koin root scope once per flag; if either flag is true,
            // the unregister intent is sent before the token request.
            if (((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isRegistrationRequired() || ((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isWifiCallingActive()) {
                Intent intent = new Intent(activity, AppService.class);
                intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER_AND_CLEAR_PPS_DATA");
                activity.startService(intent);
            }
            AccountManager accountManager = AccountManager.get(activity);
            // The same account type is also passed as the auth token type on the getAuthToken
            // call.
            Account account = new Account(this.mailbox.mailboxNumber, AccountTypes.ACCOUNT_TYPE);
            AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                @Override
                public final void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                    try {
                        TaggedLogger taggedLogger = AccountLoginHandler.LOG;
                        Intrinsics.checkNotNullExpressionValue(accountManagerFuture, "response");
                        // getResult throws AccountsException subclasses on cancellation or
                        // authenticator failure, and IOException on I/O failure; both are caught
                        // below.
                        Bundle result = accountManagerFuture.getResult();
                        taggedLogger.info("AccountManager has returned with result: accountType=" + result.getString("accountType")
                                + ", authAccount=" + result.getString("authAccount"));
                        FolderMover folderMover = FolderMover.INSTANCE;
                        Activity callerActivity = activity;
                        Intrinsics.checkNotNullParameter(callerActivity, "activity");
                        // This runs only after a successful result; the captured activity was
                        // already finished before the request began.
                        folderMover.launch(callerActivity, folderMover.defaultTarget(), null, 0);
                    } catch (AccountsException e) {
                        AccountLoginHandler.LOG.info(CommonUtils.newStringBuilder("Failed to login, exiting.  Reason ").append(e.getMessage()).toString());
                    } catch (IOException e) {
                        AccountLoginHandler.LOG.info(CommonUtils.newStringBuilder("IOException, exiting. Reason ").append(e.getMessage()).toString());
                    }
                }
            };
            // Because the handler is null, the callback runs on the main thread.
            accountManager.getAuthToken(account, account.type, null, activity, callback, null);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
