/*
 * Describes an on-switch business group subscriber, built either from a stored cursor row or from
 * the server's JSON subscriber object, with fixed labels returned through the BusinessGroupContact
 * getters.
 */
package max;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * An on-switch business group subscriber. Like OffSwitchBgContact, with the labels
 * "BG Subscriber" and "BGLine".
 */
public final class BgSubscriberContact extends BusinessGroupContact {
    public final String typeLabel = "BG Subscriber";
    public final String displayLabel = "BGLine";

    @Override
    public String getTypeLabel() {
        return this.typeLabel;
    }

    @Override
    public String getDisplayLabel() {
        return this.displayLabel;
    }

    public BgSubscriberContact(final long id, final Cursor cursor) {
        super(id, cursor);
    }

    /**
     * Name, directory number and intercom dialing code are read with optString, so a key missing
     * from the server's object becomes an empty string rather than throwing.
     */
    public BgSubscriberContact(final JSONObject subscriber) {
        super(subscriber.optString("Name"), subscriber.optString("DirectoryNumber"),
                subscriber.optString("IntercomDialingCode"));
    }
}
