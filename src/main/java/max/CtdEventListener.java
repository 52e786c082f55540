/*
 * Handles CTD lifecycle callbacks by sending an analytics event and kicking the context's queue
 * holder, and builds call records from a source and target number. Each callback looks up the
 * AnalyticsTracker in the Koin root scope when it runs instead of keeping it, so Koin must be
 * started before any callback fires. The context is checked for null once, at construction, and
 * never changes.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
public final class CtdEventListener implements CtdCallbacks, KoinComponent {
    public final AppContext context;
    public static final TaggedLogger LOGGER = new TaggedLogger(CtdEventListener.class);

    public CtdEventListener(AppContext appContext) {
        Intrinsics.checkNotNullParameter(appContext, "context");
        this.context = appContext;
    }

    @Override
    public void onCtdCancelled() {
        // Resolved from the Koin root scope on every call, with no qualifier and no parameters,
        // before any event is sent or the queue is touched.
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        String event = "CTD cancelled";
        analyticsTracker.sendEvent(event);
        // Cancelling clears pending flag 256. Ending kicks flag 4096 instead.
        this.context.getQueueHolder().kick(256L, true);
    }

    @Override
    public void onCtdEnded() {
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        String event = "CTD ended";
        analyticsTracker.sendEvent(event);
        // Unlike the cancel path, this passes false as the second argument to kick.
        this.context.getQueueHolder().kick(4096L, false);
    }

    @Override
    public CallProfileData createCallRecord(String sourceNumber, String targetNumber) {
        Intrinsics.checkNotNullParameter(sourceNumber, "sourceNumber");
        Intrinsics.checkNotNullParameter(targetNumber, "targetNumber");
        // A new record is built on every call, but the caller only sees what kickMailbox returns,
        // so it may get a different CallProfileData or null.
        CallProfileData record = new CallProfileData();
        record.c = sourceNumber;
        record.d = targetNumber;
        // Kicked with flag 256. A non-null result is returned only when kickMailbox hands back
        // the shared CallProfileData; any other result gives null.
        SettingsCallbacks stored = this.context.getQueueHolder().kickMailbox(256L, record);
        if (stored instanceof CallProfileData) {
            return (CallProfileData) stored;
        }
        return null;
    }

    /**
     * Serves the KoinComponent contract from the same global Koin instance the callbacks use to
     * find the tracker.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
