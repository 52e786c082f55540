package max;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** One ICM profile the user can pick: its server id and the name shown for it. */
public final class CallForwardProfile {
    public final String profileId;
    public final String profileName;

    public CallForwardProfile(String profileId, String profileName) {
        this.profileId = profileId;
        this.profileName = profileName;
    }

    /** Reads a server profile entry; the display name falls back to the id. */
    public static CallForwardProfile fromJson(Context context, JSONObject json) throws JSONException {
        String id = json.getJSONObject(SimpleIcmSettings.ID_KEY).getString("_");
        String name = SimpleIcmSettings.stringAt(json, "PresentationName._");
        return new CallForwardProfile(id, name == null || name.isEmpty() ? id : name);
    }

    @Override
    public String toString() {
        return profileName + " (" + profileId + ")";
    }
}
