package max;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * The subscriber's collaboration session: the web collaboration token the Zoom settings use.
 */
public final class SubscriberSession extends BaseSubscriber {
    public String webCollabToken;

    public SubscriberSession(CommandContext params) {
        super("Msph_Subscriber_CollaborationSession", params);
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        webCollabToken = data.optString("Token", null);
    }

    /** Writes the token, or null when there is none. */
    public void writeValues(ContentValues values) {
        values.put("web_collab_token", webCollabToken);
    }
}
