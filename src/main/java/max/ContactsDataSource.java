package max;

import android.content.Context;
import android.database.Cursor;

import com.cysadex.im.IMProvider;

/**
 * Reads the IM roster table (IMProvider's roster URI), one row per roster entry keyed by its bare
 * JID in column "user".
 */
public final class ContactsDataSource {
    public final Context context;

    public ContactsDataSource(Context context) {
        this.context = context;
    }

    /** Every roster row, with the given columns; null when the provider can't be reached. */
    public Cursor queryAll(String[] projection) {
        return context.getContentResolver().query(IMProvider.ROSTER_URI, projection, null, null, null);
    }

    /** The roster row of one bare JID, with the given columns. */
    public Cursor queryJid(String jid, String[] projection) {
        return context.getContentResolver().query(IMProvider.ROSTER_URI, projection,
                "user = ?", new String[]{jid}, null);
    }
}
