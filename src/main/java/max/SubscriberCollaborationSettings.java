/*
 * Keeps the web collaboration id from the latest Msph_Subscriber_CollaborationSettings data and
 * copies it into ContentValues under web_collab_id.
 */
package max;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * The Msph_Subscriber_CollaborationSettings indication: the subscriber's web collaboration id.
 */
public final class SubscriberCollaborationSettings extends BaseSubscriber {
    public String webCollabId;

    public SubscriberCollaborationSettings(CommandContext params) {
        super("Msph_Subscriber_CollaborationSettings", params);
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        // A missing Id key yields null, which replaces any earlier value.
        webCollabId = data.optString("Id", null);
    }

    public void addValues(ContentValues values) {
        // A null id is written as a null column value.
        values.put("web_collab_id", webCollabId);
    }
}
