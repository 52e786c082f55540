package max;

import android.database.Cursor;
import android.provider.ContactsContract;

import org.koin.java.KoinJavaComponent;

/**
 * The phone contact behind a chat partner, found by phone number or by chat address through
 * factory. A contact id of 0 means no contact matches.
 */
public final class ChatContact {
    public static final Factory factory = new Factory();

    private final long contactId;

    private ChatContact(long contactId) {
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public static final class Factory {
        /** The contact with this phone number; name is the sender's name, if known. */
        public ChatContact forNumber(String name, String number) {
            ContactLookupEntry entry = KoinJavaComponent.get(ContactNumberLookup.class).findContact(number);
            return new ChatContact(entry != null ? entry.contactId : 0L);
        }

        /** The contact that lists this chat address as an IM address. */
        public ChatContact forChatAddress(String name, String chatAddress) {
            ContactNumberLookup lookup = KoinJavaComponent.get(ContactNumberLookup.class);
            long id = 0L;
            Cursor cursor = lookup.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.Data.CONTACT_ID},
                    ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Im.DATA + "=?",
                    new String[] {ContactRepository.IM_MIME_TYPE, chatAddress}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        id = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return new ChatContact(id);
        }
    }
}
