package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends the meeting uplift prepare request queued by a kick with flag 2^29 (main work flag 2^33).
 */
public final class UpliftPrepareWorkItem extends AbstractCallTask {

    public UpliftPrepareWorkItem(final WorkItemParameters parameters) {
        super(parameters, "UpliftPrepareWorkItem", 8589934592L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }

    @Override
    public CorrelatedRequest getCallRequest() {
        RhinoRequestData data = this.requestManager.getUpliftPrepareData();
        synchronized (data) {
            return new CorrelatedRequest.UpliftPrepareRequest(data.meetingCorrelator, data.grCorrelator, data.kickCallback);
        }
    }
}
