/*
 * Sync work item that posts the pending ICM service indication when the class of service allows
 * ECM or ICM and a client change is flagged, then clears the flag in mailbox settings.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
public final class SendIcmWorkItem extends WorkItem {
    @Override
    public long doWork() {
        MailboxSyncThread syncThread = this.syncThread;
        ClassOfService classOfService = syncThread.getWorkItems().getSendICM().getCos();
        // Either permission is enough: ECM allowed with ICM refused still counts as allowed.
        boolean isIcm = classOfService.isEcmAllowed() || classOfService.isIcmAllowed();
        LogUtils.logValue("ICM is allowed: ", isIcm, syncThread.getLogger());
        if (isIcm) {
            ClientChangeState clientChangeState = ClientChangeState.INSTANCE;
            // Sends only while a client change is pending; the flag is cleared only after the send
            // returns.
            if (clientChangeState.isActive()) {
                // A session expiry during the post is logged and not rethrown, and the
                // client-change flag stays set.
                try {
                    MailboxSyncThread thread = this.syncThread;
                    thread.store.postServiceIndications(java.util.Collections.singletonList(thread.getWorkItems().getSendICM()));
                    // The flag is cleared under the ClientChangeState lock, stored as
                    // key.clientChange.
                    synchronized (clientChangeState) {
                        ((MailboxSettings) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MailboxSettings.class), null, null))
                                .putBoolean("key.clientChange", false);
                    }
                } catch (SessionExpiredException e) {
                    this.syncThread.getLogger().errorWithStack("Session expired error sending ECM data", e);
                }
            }
        }

        // Returns 0 on every path, including when nothing was sent.
        return 0L;
    }

    public SendIcmWorkItem(WorkItemParameters parameters) {
        super(parameters, "SendICMWorkItem", 8192L, 0L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }
}
