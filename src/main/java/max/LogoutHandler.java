package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * Watches notification broadcasts and logs the user out when a logout is pending or the app is out
 * of date. Once stopped, start() does nothing.
 */
public final class LogoutHandler implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(LogoutHandler.class);
    public boolean loggedOut;

    public LogoutReceiver receiver;

    public final class LogoutReceiver extends LocalReceiver {
        public final Activity activity;

        public final AccountInterface accountInterface;

        public LogoutReceiver(Activity activity, AccountInterface accountInterface) {
            // Only broadcasts with this action reach onReceive.
            super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST");

            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(accountInterface, "accountInterface");
            this.activity = activity;
            this.accountInterface = accountInterface;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            TaggedLogger taggedLogger = LOG;
            // Every broadcast re-runs the full account check, whatever the intent carries.
            checkAccountState(activity, accountInterface);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Logs the user out if a logout is pending for the current account, or if the app needs to be
     * updated.
     *
     * @param activity Note that we will do nothing if passed a finishing activity
     * @param accountInterface Used to log the user out when the app is out of date
     */
    public final void checkAccountState(Activity activity, AccountInterface accountInterface) {
        if (activity.isFinishing()) {
            return;
        }

        PpsAuthReporter ppsAuthReporter = (PpsAuthReporter) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsAuthReporter.class), null, null);
        // A pending mailbox entry takes precedence. The out-of-date check runs only when no entry
        // is pending.
        if (ppsAuthReporter.getMailboxEntry() != null) {
            LOG.info("Logging user out");
            Objects.requireNonNull((AccountLogoutHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AccountLogoutHelper.class), null, null));
            new AccountLoginHandler(ppsAuthReporter.getMailboxEntry()).handle(activity);
        } else {
            NotifyService.StatusCallback statusCallback = (NotifyService.StatusCallback) ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).statusCallback;
            // With no status callback, the version state is not checked and nothing happens.
            if (statusCallback != null) {
                boolean outOfDate;
                // The flag is guarded by the owning service
                synchronized (statusCallback.outer) {
                    outOfDate = statusCallback.outOfDate;
                }
                if (outOfDate) {
                    LOG.error("App is out of date");
                    accountInterface.logoutFromZoom(LogoutReason.UPGRADE_REQUIRED);
                }
            }
        }
    }

    /**
     * Stop listening for notification broadcasts.
     */
    public final void stop() {
        // Set first so that any later start() returns without registering a new receiver.
        loggedOut = true;
        LocalReceiver localReceiver = this.receiver;
        if (localReceiver != null) {
            localReceiver.unregister();
        }
        this.receiver = null;
    }

    /**
     * Start listening for notification broadcasts so that any changes to the logged in state or
     * supported app version can be detected.
     *
     * @param activity Activity used for the account checks
     * @param accountInterface Used to log the user out when the app is out of date
     */
    public final void start(Activity activity, AccountInterface accountInterface) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(accountInterface, "accountInterface");
        if (loggedOut) {
            return;
        }

        // Registering only when no receiver exists stops repeated start() calls from adding
        // duplicates. The immediate check covers state that changed before registration.
        if (receiver == null) {
            final LogoutReceiver logoutReceiver = new LogoutReceiver(activity, accountInterface);
            logoutReceiver.register();
            receiver = logoutReceiver;

            checkAccountState(activity, accountInterface);
        }
    }
}
