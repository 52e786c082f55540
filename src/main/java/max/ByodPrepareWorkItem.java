package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends the BYOD prepare-for-call request queued by a kick with flag 2^32 (main work flag 2^36).
 */
public final class ByodPrepareWorkItem extends AbstractCallTask {

    public ByodPrepareWorkItem(final WorkItemParameters parameters) {
        super(parameters, "ByodPrepareWorkItem", 68719476736L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }

    @Override
    public CorrelatedRequest getCallRequest() {
        ByodPrepareRequest data = this.requestManager.getByodPrepareValue();
        synchronized (data) {
            return new CorrelatedRequest.ByodPrepareForCallRequest(data.number, data.callback);
        }
    }
}
