package max;

import android.content.ContentValues;
import android.content.Context;

import com.cysadex.im.IMProvider;

/**
 * Clears the contacts' presence kept in the IM roster table when the user logs out.
 */
public final class PresenceCleaner {
    public static final TaggedLogger LOG = new TaggedLogger(PresenceCleaner.class);

    public final Context context;

    public PresenceCleaner(Context context) {
        this.context = context;
    }

    /** Empties the presence columns that RosterManager fills in each roster row. */
    public void clear() {
        ContentValues values = new ContentValues(3);
        values.putNull("presence_type");
        values.putNull("presence_mode");
        values.putNull("presence_status");
        int updated = context.getContentResolver().update(IMProvider.ROSTER_URI, values, null, null);
        LOG.info("Cleared presence of " + updated + " roster entries");
    }
}
