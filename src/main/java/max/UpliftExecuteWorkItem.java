package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends the meeting uplift execute request queued by a kick with flag 2^30 (main work flag 2^32).
 */
public final class UpliftExecuteWorkItem extends AbstractCallTask {

    public UpliftExecuteWorkItem(final WorkItemParameters parameters) {
        super(parameters, "UpliftExecuteWorkItem", 4294967296L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }

    @Override
    public CorrelatedRequest getCallRequest() {
        RhinoRequestData data = this.requestManager.getUpliftExecuteData();
        synchronized (data) {
            return new CorrelatedRequest.UpliftExecuteRequest(data.meetingCorrelator, data.grCorrelator, data.kickCallback);
        }
    }
}
