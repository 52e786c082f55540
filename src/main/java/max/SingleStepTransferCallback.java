/*
 * Turns the JSON body of a transfer reply into a JumpResult kept in the public result field; the
 * connection and session id go to ResponseCallback unchanged.
 */
package max;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a SingleStepTransferCall request. The result stays NO_RESPONSE until a
 * reply arrives: SingleStepTransferCallResponse gives SUCCESS, ErrorValue gives FAILED.
 */
public final class SingleStepTransferCallback extends ResponseCallback {
    public static final TaggedLogger LOG = new TaggedLogger(SingleStepTransferCallback.class);
    public JumpResult result = JumpResult.NO_RESPONSE;

    public SingleStepTransferCallback(CommPortalConnection connection, String sessionId) {
        super(connection, sessionId);
    }

    @Override
    public void handleResponse(Response response) throws JSONException, java.io.IOException {
        ResponseBody body = response.body();
        // A missing body is parsed as an empty object, whose blank objectType matches neither
        // branch, so result keeps its earlier value; a body that is not JSON throws JSONException.
        JSONObject reply = new JSONObject(body == null ? "{}" : body.string());
        String objectType = reply.optString("objectType");
        if ("SingleStepTransferCallResponse".equals(objectType)) {
            result = JumpResult.SUCCESS;
        } else if ("ErrorValue".equals(objectType)) {
            LOG.warn("Transfer failed: " + reply.optString("operation"));
            result = JumpResult.FAILED;
        }
    }
}
