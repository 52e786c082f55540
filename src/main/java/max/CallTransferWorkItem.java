package max;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;

/**
 * Process item for doing an attended transfer of an existing call.
 */
public final class CallTransferWorkItem extends AbstractCallTask {

    public CallTransferWorkItem(final WorkItemParameters workerParameters) {
        // Java requires the super call first, so the null check on the parameters runs only after
        // the base constructor.
        super(workerParameters, "CallTransferWorkItem", 17179869184L);
        Intrinsics.checkNotNullParameter(workerParameters, "parameters");
    }

    @Override
    public CorrelatedRequest getCallRequest() throws JSONException {
        // Reads the latest call transfer kick data when the request is built.
        RhinoRequestData requestData = this.requestManager.getCallTransferData();

        return new CorrelatedRequest.CallTransferAttendedRequest(requestData.grCorrelator,
                requestData.kickCallback);
    }
}
