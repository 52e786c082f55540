/*
 * Reads the subscriber base-information indication into two nullable strings, then copies only the
 * ones present into ContentValues as display_name and timezone.
 */
package max;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * The Meta_Subscriber_BaseInformation indication: the subscriber's display name and time zone.
 */
public final class CombinedBaseInformation extends BaseSubscriber {
    public static final TaggedLogger log = new TaggedLogger(CombinedBaseInformation.class);

    public String displayName;
    public String timezone;

    public CombinedBaseInformation(CommandContext params) {
        super("Meta_Subscriber_BaseInformation", params);
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        // Each call replaces both fields, so a record lacking a key sets that field back to null;
        // objectIdentity and isLast are not read.
        displayName = data.optString("DisplayName", null);
        timezone = data.optString("TimeZone", null);
    }

    /** Only values received are written. */
    public void putValues(ContentValues values) {
        if (displayName != null) {
            values.put("display_name", displayName);
        }
        if (timezone != null) {
            values.put("timezone", timezone);
        }
    }
}
