package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
public final class SendIcmWorkItem extends WorkItem {
    @Override
    public long doWork() {
        MailboxSyncThread syncThread = this.syncThread;
        ClassOfService classOfService = syncThread.workItems.settingsHolder.classOfService;
        // Either ICM flag in the class of service enables sending.
        boolean isIcm = classOfService.ichEcmAllowed || classOfService.icmAllowed;
        LogUtils.logValue("ICM is allowed: ", isIcm, syncThread.logger);
        if (isIcm) {
            ClientChangeState clientChangeState = ClientChangeState.INSTANCE;
            // Sends only while a client change is pending; the flag is cleared only after sendData
            // returns.
            if (clientChangeState.isActive()) {
                try {
                    MailboxSyncThread thread = this.syncThread;
                    thread.serviceSender.sendData(thread.workItems.settingsHolder, "data");
                    synchronized (clientChangeState) {
                        ((MailboxSettings) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MailboxSettings.class), null, null))
                                .putBoolean("key.clientChange", false);
                    }
                } catch (SessionExpiredException e) {
                    // A session expiry is logged, not rethrown, and leaves key.clientChange set.
                    this.syncThread.logger.errorWithStack("Session expired error sending ECM data", e);
                }
            }
        }

        // Always returns 0 whatever the outcome.
        return 0L;
    }

    public SendIcmWorkItem(WorkItemParameters parameters) {
        super(parameters, "SendICMWorkItem", 8192L, 0L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }
}
