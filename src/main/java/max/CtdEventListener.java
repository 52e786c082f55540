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
        // The tracker is fetched from the root Koin scope on each event.
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        String event = "CTD cancelled";
        analyticsTracker.sendEvent(event);
        // Cancelling sets settings flag 256. Ending clears flag 4096 instead.
        this.context.getSettings().setFlag(256L, true);
    }

    @Override
    public void onCtdEnded() {
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        String event = "CTD ended";
        analyticsTracker.sendEvent(event);
        this.context.getSettings().setFlag(4096L, false);
    }

    @Override
    public CallRecord createCallRecord(String sourceNumber, String targetNumber) {
        Intrinsics.checkNotNullParameter(sourceNumber, "sourceNumber");
        Intrinsics.checkNotNullParameter(targetNumber, "targetNumber");
        // Source and target are set after construction.
        CallRecord record = new CallRecord(null, null, null, 7);
        record.sourceNumber = sourceNumber;
        record.targetNumber = targetNumber;
        // Stored under key 256. A non-null result is returned only when putValue hands back a
        // CallRecord; any other result gives null.
        SettingsCallbacks stored = this.context.getSettings().putValue(256L, record);
        if (stored instanceof CallRecord) {
            return (CallRecord) stored;
        }
        return null;
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
