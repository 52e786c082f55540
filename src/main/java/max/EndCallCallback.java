/*
 * Turns the reply body into a JSON object and logs it as a warning when its objectType is
 * ErrorValue, otherwise as info.
 */
package max;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to an EndCall request: EndCallResponse, or ErrorValue naming the failed
 * operation, which is logged.
 */
public final class EndCallCallback extends ResponseCallback {
    public static final TaggedLogger LOG = new TaggedLogger(EndCallCallback.class);

    public EndCallCallback(CommPortalConnection connection, String sessionId) {
        super(connection, sessionId);
    }

    @Override
    public void handleResponse(Response response) throws JSONException, java.io.IOException {
        ResponseBody body = response.body();
        // A missing body is read as an empty object, so the info branch logs an empty objectType;
        // a body that is not JSON throws JSONException to the caller.
        JSONObject reply = new JSONObject(body == null ? "{}" : body.string());
        if ("ErrorValue".equals(reply.optString("objectType"))) {
            LOG.warn("End call failed: " + reply.optString("operation"));
        } else {
            LOG.info("End call: " + reply.optString("objectType"));
        }
    }
}
