package max;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM roster as the UI reads it: presence, avatars and membership of roster entries, by bare
 * JID.
 */
public final class ContactsRepository {
    private static final String[] PRESENCE_COLUMNS = {"user", "presence_type", "presence_mode", "presence_status", "entry_type"};

    public final Context context;
    private final ContactsDataSource dataSource;

    public ContactsRepository(Context context, ContactsDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    /** The entry's presence, or null when the JID (null before a conversation is set) is not in the roster. */
    public PresenceState getPresence(String jid) {
        Cursor cursor = jid == null ? null : dataSource.queryJid(jid, PRESENCE_COLUMNS);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? presenceOf(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean isOnline(String jid) {
        PresenceState presence = getPresence(jid);
        return presence != null && presence.isOnline();
    }

    /** The presence of every roster entry, by bare JID. */
    public Map<String, PresenceState> getStatuses() {
        HashMap<String, PresenceState> statuses = new HashMap<>();
        Cursor cursor = dataSource.queryAll(PRESENCE_COLUMNS);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    statuses.put(cursor.getString(0), presenceOf(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return statuses;
    }

    /** The avatar hash stored with the entry, or null when there is none. */
    public String getStoredAvatarHash(String jid) {
        Cursor cursor = dataSource.queryJid(jid, new String[]{"avatar_hash"});
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean contactExists(String jid) {
        Cursor cursor = dataSource.queryJid(jid, new String[]{"user"});
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The entry's stored avatar bytes, or null when it has none. */
    public byte[] getAvatarBytes(String jid) {
        Cursor cursor = dataSource.queryJid(jid, new String[]{"avatar"});
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The entry's stored avatar image, or null when it has none. */
    public Bitmap avatarFor(String jid) {
        Cursor cursor = dataSource.queryJid(jid, new String[]{"avatar"});
        if (cursor == null) {
            return null;
        }
        try {
            byte[] bytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
            return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } finally {
            cursor.close();
        }
    }

    private PresenceState presenceOf(Cursor cursor) {
        return PresenceState.fromValues(context, cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4));
    }
}
