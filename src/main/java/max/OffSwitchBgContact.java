/*
 * Business group contact variant built either from a database cursor row or from a JSON object.
 * Both constructors set the same two fixed labels, so getTypeLabel and getDisplayLabel return
 * constants whatever the source data.
 */
package max;

import android.database.Cursor;

import org.json.JSONObject;

public final class OffSwitchBgContact extends BusinessGroupContact {
    public final String displayName;
    public static final String[] SPECIAL_NAMES;
    public final String key;
    public static final OffSwitchBgContact EMPTY;

    @Override
    public String getTypeLabel() {
        return this.displayName;
    }

    @Override
    public String getDisplayLabel() {
        return this.key;
    }

    static {
        SPECIAL_NAMES = new String[] { "BGLine", "OffSwitch" };
        EMPTY = null;
    }

    public OffSwitchBgContact(final long n, final Cursor cursor) {
        super(n, cursor);
        this.displayName = "Off Switch BG Contact";
        this.key = "OffSwitch";
    }

    public OffSwitchBgContact(final JSONObject jsonObject) {
        // optString returns an empty string, not null, for a missing key.
        super(jsonObject.optString("Name"), jsonObject.optString("ExternalDirectoryNumber"), jsonObject.optString("ShortCode"));
        this.displayName = "Off Switch BG Contact";
        this.key = "OffSwitch";
    }
}
