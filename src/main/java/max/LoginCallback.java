/*
 * Turns the reply to a login request into stored session state. The session cookie is preferred,
 * and the body's sessionId is the fallback. The version goes to shared preferences, and the id is
 * written to the session store's cachedVersion field.
 */
package max;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a login: {"sessionId","DirectoryNumber","version"} with a "session" cookie.
 * The session id (the cookie's, else the body's) and the server version are kept in the
 * connection's CommPortalSession.
 */
public final class LoginCallback extends ResponseCallback {
    public static final TaggedLogger LOG = new TaggedLogger(LoginCallback.class);

    public LoginCallback(CommPortalConnection connection) {
        super(connection, null);
    }

    @Override
    public void handleResponse(Response response) throws JSONException, java.io.IOException {
        ResponseBody body = response.body();
        // A missing body parses as an empty object, so with no session cookie the getString call
        // below throws JSONException.
        JSONObject reply = new JSONObject(body == null ? "{}" : body.string());
        String sessionId = null;
        for (String cookie : response.headers("Set-Cookie")) {
            if (cookie.startsWith("session=")) {
                int end = cookie.indexOf(';');
                // Takes the text after "session=" up to the first ';', or to the end of the
                // header. For example, "session=ab12; Path=/" gives "ab12". With several session
                // cookies, the last one wins.
                sessionId = cookie.substring("session=".length(), end < 0 ? cookie.length() : end);
            }
        }
        // An empty cookie value counts as absent.
        if (sessionId == null || sessionId.isEmpty()) {
            sessionId = reply.getString("sessionId");
        }
        CommPortalSession store = commPortalSession.getSessionStore();
        // With no "version" key this stays null, and the stored preference keeps its earlier
        // value.
        String version = reply.optString("version", null);
        if (version != null) {
            store.getPreferences().edit().putString("commportal version", version).apply();
        }
        // Assigned while holding the commPortalSession monitor, so code synchronizing on the same
        // object sees the new id.
        synchronized (commPortalSession) {
            store.cachedVersion = sessionId;
        }
        LOG.info("Logged in, server version " + version);
    }
}
