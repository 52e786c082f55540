/*
 * Schedules a logout once a local broadcast reports that no call is in progress. CallLogoutManager
 * is a Koin component whose two lazy fields resolve BrandingUtils and ForegroundTracker on first
 * access. Its inner LogoutCallReceiver keeps the context and reason it was built with. On a
 * matching broadcast it posts a LogoutNotifier to the main thread and unregisters whatever
 * receiver is stored in the static activeLogoutReceiver.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import us.zoom.sdk.MeetingServiceListener;

public final class CallLogoutManager implements KoinComponent {
    public static final TaggedLogger logger = new TaggedLogger(CallLogoutManager.class);

    /**
     * Synchronized lazy values: each provider runs once, on first access from any thread, and
     * resolves through getKoin below.
     */
    public final Lazy serviceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            new BrandingUtilsProvider(this, null, null));

    public final Lazy foregroundTrackerLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            new ForegroundTrackerProvider(this, null, null));

    /**
     * Shared across instances; onReceive unregisters the receiver stored here, which need not be
     * the one receiving, and then clears the field.
     */
    public static LogoutCallReceiver activeLogoutReceiver;
    public static MeetingServiceListener meetingListener;

    /**
     * Every Koin lookup by this component, the two lazy providers included, goes to the global
     * instance held by KoinJavaComponent.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    public final class LogoutCallReceiver extends LocalReceiver {
        public final AppContext context;
        public final LogoutReason logoutReason;

        public LogoutCallReceiver(AppContext context, LogoutReason logoutReason) {
            super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.NoCallsInProgress");
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(logoutReason, "logoutReason");
            this.context = context;
            this.logoutReason = logoutReason;
        }

        @Override
        public void onReceive(Context receivedContext, Intent intent) {
            Intrinsics.checkNotNullParameter(receivedContext, "receivedContext");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // A missing CALL_STATE extra counts as a match, because 6 is also the default passed
            // to getIntExtra.
            if (Intrinsics.areEqual(this.action, intent.getAction()) &&
                    intent.getIntExtra("CALL_STATE", 6) == 6) {
                logger.info("Call finished, logout");
                // Log out shortly after the last call has ended
                new Handler(Looper.getMainLooper()).postDelayed(
                        new LogoutNotifier(CallLogoutManager.this, this.logoutReason, this.context), 1500L);
                // When activeLogoutReceiver is this receiver, unregistering it stops later
                // broadcasts from scheduling a second logout.
                LocalReceiver receiver = activeLogoutReceiver;
                if (receiver != null) {
                    receiver.unregister();
                }
                activeLogoutReceiver = null;
            }
        }
    }
}
