/*
 * Work item that refreshes the general settings through the sync thread, then records when that
 * happened.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class GeneralSettingsUpdater extends WorkItem {
    @Override
    public long doWork()
        throws ServiceException
    {
        syncThread.updateTheSettings();
        // Reached only if the update did not throw, so the time marks the last successful update.
        syncThread.lastSettingsUpdateMs = syncThread.getContext().currentTimeMillis();
        log.info(CommonUtils.concatToBuilder("Set lastUpdateSettingsRetrievalTimeMs ", "to ").append(syncThread.lastSettingsUpdateMs).toString());
        return 0L;
    }

    public GeneralSettingsUpdater(WorkItemParameters workParameters) {
        super(workParameters, "UpdateGeneralSettingsWorkItem", 8L, 0L);
        Intrinsics.checkNotNullParameter(workParameters, "parameters");
    }
}
