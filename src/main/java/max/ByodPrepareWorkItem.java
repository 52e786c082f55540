package max;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Response;
import org.json.JSONObject;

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

    /** The reply ({"accessNumber": ...}) gives the number to place the call through; it is kept with the kick data. */
    @Override
    public ResponseCallback getReplyHandler() {
        return new ResponseCallback(this.syncThread.store, this.syncThread.store.getSessionId()) {
            @Override
            public void handleResponse(Response response) throws Exception {
                String accessNumber = new JSONObject(response.body().string()).optString("accessNumber", null);
                ByodPrepareRequest data = requestManager.getByodPrepareValue();
                synchronized (data) {
                    data.accessNumber = accessNumber;
                }
            }
        };
    }
}
