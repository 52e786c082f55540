package max;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/**
 * A raw contact as the details screen leaves it: its data rows read from the provider, with the
 * default phone and email taken from the details. The default phone's type is the address type
 * and the default email (work or other) the sort key, which ContactsSyncer turns into the primary
 * flags.
 */
public final class ContactData extends ContactRow {
    public final String addressType;
    public final String sortKey;

    private ContactData(Long rawContactId, String sourceId, Cursor cursor, List<ContactAddressItem> details) {
        super(rawContactId, sourceId, cursor);
        String phoneType = null;
        String emailKey = null;
        for (ContactAddressItem detail : details) {
            if (!detail.isDefault) {
                continue;
            }
            if (Phone.CONTENT_ITEM_TYPE.equals(detail.mimeType)) {
                switch (detail.type) {
                    case Phone.TYPE_HOME: phoneType = SyncableContact.AddressType.Home.toString(); break;
                    case Phone.TYPE_WORK: phoneType = SyncableContact.AddressType.Work.toString(); break;
                    case Phone.TYPE_MOBILE: phoneType = SyncableContact.AddressType.Cell.toString(); break;
                    case Phone.TYPE_FAX_WORK: phoneType = SyncableContact.AddressType.Fax.toString(); break;
                    case Phone.TYPE_OTHER: phoneType = SyncableContact.AddressType.Other.toString(); break;
                    default: break;
                }
            } else if (Email.CONTENT_ITEM_TYPE.equals(detail.mimeType)) {
                if (detail.type == Email.TYPE_WORK) {
                    emailKey = SyncableContact.AddressType.Email1.toString();
                } else if (detail.type == Email.TYPE_OTHER) {
                    emailKey = SyncableContact.AddressType.Email2.toString();
                }
            }
        }
        this.addressType = phoneType;
        this.sortKey = emailKey;
    }

    /**
     * Reads the data rows of raw contact rawContactId and applies the details' defaults; it keeps
     * the raw contact's source ID (its ID at the provider).
     */
    public static ContactData fromDetails(Context context, Long rawContactId, List<ContactAddressItem> details) {
        String[] rawContactArgs = {String.valueOf(rawContactId != null ? rawContactId : 0L)};
        String sourceId = null;
        try (Cursor rawContact = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts.SOURCE_ID}, ContactsContract.RawContacts._ID + " = ?",
                rawContactArgs, null)) {
            if (rawContact != null && rawContact.moveToFirst()) {
                sourceId = rawContact.getString(0);
            }
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, ContactDataProjection.PROJECTION,
                ContactsContract.Data.RAW_CONTACT_ID + " = ?", rawContactArgs, null);
        try {
            return new ContactData(rawContactId, sourceId, cursor, details);
        } finally {
            Closer.closeQuietly(cursor);
        }
    }

    @Override
    public String getAddressType() {
        return addressType;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }
}
