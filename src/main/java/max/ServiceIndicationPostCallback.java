/*
 * Parses the server's reply to a POST of service indications and walks its "data" array. Each
 * entry with update errors goes, with its dataType and the session id, to the inherited
 * handleErrors; every other entry is only logged as updated.
 */
package max;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a POST of service indications: {"data":[{"dataType","updateErrors"}]}.
 * Update errors are passed to handleErrors item by item.
 */
public final class ServiceIndicationPostCallback extends ResponseCallback {
    public static final TaggedLogger LOG = new TaggedLogger(ServiceIndicationPostCallback.class);

    public ServiceIndicationPostCallback(CommPortalConnection outerSession, CommPortalConnection connection, String sessionId) {
        super(connection, sessionId);
    }

    @Override
    public void handleResponse(Response response) throws JSONException, SessionExpiredException, java.io.IOException {
        ResponseBody body = response.body();
        // A missing body parses as an empty object, so items is null and nothing is handled; a
        // body that is not JSON throws JSONException to the caller.
        JSONArray items = new JSONObject(body == null ? "{}" : body.string()).optJSONArray("data");
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray errors = item.optJSONArray("updateErrors");
            // An updateErrors array that is absent or empty counts as success.
            if (errors != null && errors.length() > 0) {
                handleErrors(item.optString("dataType"), errors, sessionId);
            } else {
                LOG.info("Updated " + item.optString("dataType"));
            }
        }
    }
}
