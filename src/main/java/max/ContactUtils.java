package max;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.Collator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves a contact's lookup uri to its ids and lookup key in the phone's contacts provider, and
 * orders display names the way the provider's COLLATE LOCALIZED does.
 */
public final class ContactUtils {
    public final ContentResolver contentResolver;
    public final Context context;

    public ContactUtils(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /** Orders two names by the current locale's collator; nulls sort first. */
    public static int compareNames(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : -1) : 1;
        }
        return Collator.getInstance().compare(name1, name2);
    }

    /** The contact's _id, or null when the uri no longer finds a contact. */
    public Long getContactIdOrNull(Uri lookupUri) {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        Cursor cursor = contentResolver.query(lookupUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The contact's _id; throws ContactNotFoundException when there is no contact (or no uri). */
    public long getContactId(Uri lookupUri) {
        Long id = lookupUri == null ? null : getContactIdOrNull(lookupUri);
        if (id == null) {
            throw new ContactNotFoundException("No contact for " + lookupUri);
        }
        return id;
    }

    /** The contact's lookup key; throws ContactNotFoundException when the contact is gone. */
    public String getLookupKey(Uri lookupUri) {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        Cursor cursor = contentResolver.query(lookupUri, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new ContactNotFoundException("No contact for " + lookupUri);
            }
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The _id of the contact's first raw contact; throws ContactNotFoundException when it has none. */
    public long getRawContactId(Uri lookupUri) {
        long contactId = getContactId(lookupUri);
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, ContactsContract.RawContacts._ID);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new ContactNotFoundException("No raw contact for " + lookupUri);
            }
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The contact's data rows (mimetype, data1 value, data2 type, data3 label); throws
     * ContactNotFoundException when the contact is gone. The caller closes the cursor.
     */
    public Cursor queryContactData(Uri lookupUri) {
        long contactId = getContactId(lookupUri);
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        if (cursor == null) {
            throw new ContactNotFoundException("No data for " + lookupUri);
        }
        return cursor;
    }

    /**
     * Whether the contact already holds a chat address outside the chat roster, that is, one of the
     * user's own contacts with a chat address is linked into it.
     */
    public boolean isAlreadyLinked(Uri lookupUri) {
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{String.valueOf(getContactId(lookupUri)), ContactRepository.IM_MIME_TYPE}, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                Cursor raw = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.SYNC1},
                        ContactsContract.RawContacts._ID + " = ?", new String[]{cursor.getString(0)}, null);
                try {
                    if (raw != null && raw.moveToFirst() && !"IMContact".equals(raw.getString(0))) {
                        return true;
                    }
                } finally {
                    if (raw != null) {
                        raw.close();
                    }
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The contact's chat addresses; throws ContactNotFoundException when the contact is gone. */
    public java.util.List<String> getChatAddresses(Uri lookupUri) {
        return new ContactRepository(context, this).getImAddresses(lookupUri);
    }
}
