package max;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * The SubscriberBCM indication: whether the subscriber has BCM. ClassOfService combines the flag
 * with its own options and stores the result.
 */
public final class SubscriberBcmSettings extends BaseSubscriber {
    public static final TaggedLogger log = new TaggedLogger(SubscriberBcmSettings.class);

    public boolean allowed;

    public SubscriberBcmSettings(CommandContext params) {
        super("SubscriberBCM", params);
    }

    @Override
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) {
        allowed = data.optBoolean("Allowed");
        log.info("Process data for " + name + ", allowed: " + allowed);
    }

    /** The mailboxes table has no BCM column; ClassOfService saves the combined flag. */
    public void putValues(ContentValues values) {
        log.info("BCM allowed: " + allowed);
    }
}
