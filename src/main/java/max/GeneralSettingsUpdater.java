package max;

import kotlin.jvm.internal.Intrinsics;
public final class GeneralSettingsUpdater extends WorkItem {
    @Override
    public long doWork()
        throws WorkException
    {
        userComponent.updateGeneralSettings();
        // Recorded only after updateGeneralSettings returns; if it throws, the previous time is
        // kept.
        userComponent.lastUpdateSettingsRetrievalTimeMs = session.getCurrentTimeMs();
        log.info(CommonUtils.concatToBuilder("Set lastUpdateSettingsRetrievalTimeMs ", "to ").append(userComponent.lastUpdateSettingsRetrievalTimeMs).toString());
        return 0L;
    }

    public GeneralSettingsUpdater(WorkItemParameters workParameters) {
        super(workParameters, "UpdateGeneralSettingsWorkItem", 8L, 0L);
        Intrinsics.checkNotNullParameter(workParameters, "parameters");
    }
}
