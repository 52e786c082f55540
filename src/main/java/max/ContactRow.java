/*
 * Builds a syncable contact from a device contact's data cursor. The constructor walks the cursor
 * once from its current position to its end, using the MIME type in column 2 to decide which
 * public fields a row fills. The getters return those fields to the sync code. Rows of other types
 * are ignored, and the cursor is not closed here. With a null cursor, only the contact id and the
 * source id are set.
 */
package max;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/**
 * A device contact of the all-contacts group, read from its data rows. Like ImContact and
 * BusinessGroupContact the cursor holds the MIME type in column 2, the value in 4, the type or given
 * name in 5, the family name in 6 and the photo in 12; later rows of a kind overwrite earlier ones.
 */
public class ContactRow extends SyncableContact {
    /**
     * Only the source id is final; the other fields stay public and mutable after construction.
     */
    public final String sourceId;
    public String homePhone;
    public String workPhone;
    public String mobilePhone;
    public String faxPhone;
    public String otherPhone;
    public String emailPrimary;
    public String emailSecondary;
    public String nickname;
    public String note;
    public String title;
    public String company;
    public String imAddress;
    public byte[] photo;
    public String homeAddress;
    public String workAddress;

    /**
     * The id goes into the inherited `contactId`. Rows the cursor has already passed are not read.
     */
    public ContactRow(Long id, String sourceId, Cursor cursor) {
        this.contactId = id;
        this.sourceId = sourceId;
        // With a null cursor the loop is skipped and every field stays null.
        while (cursor != null && cursor.moveToNext()) {
            String mimeType = cursor.getString(2);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // The inherited name fields take the given name from column 5 and the family name
                // from column 6.
                firstName = cursor.getString(5);
                lastName = cursor.getString(6);
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                String number = cursor.getString(4);
                // Column 5 holds the phone type, e.g. `TYPE_MOBILE` fills `mobilePhone`. Other
                // types, such as home fax or pager, are dropped, and a second number of the same
                // type replaces the first.
                switch (cursor.getInt(5)) {
                    case Phone.TYPE_HOME: homePhone = number; break;
                    case Phone.TYPE_WORK: workPhone = number; break;
                    case Phone.TYPE_MOBILE: mobilePhone = number; break;
                    case Phone.TYPE_FAX_WORK: faxPhone = number; break;
                    case Phone.TYPE_OTHER: otherPhone = number; break;
                    default: break;
                }
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Work is the primary email and other the secondary, as ContactsSyncer writes them.
                if (cursor.getInt(5) == Email.TYPE_WORK) {
                    emailPrimary = cursor.getString(4);
                } else if (cursor.getInt(5) == Email.TYPE_OTHER) {
                    // Emails of any other type are not kept.
                    emailSecondary = cursor.getString(4);
                }
            } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                nickname = cursor.getString(4);
            } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                note = cursor.getString(4);
            } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // Column 4 is data1 (company) and column 7 data4 (title), as ContactsSyncer reads.
                company = cursor.getString(4);
                title = cursor.getString(7);
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // The street column (7) holds the address, as RawContactWriter writes it.
                if (cursor.getInt(5) == StructuredPostal.TYPE_HOME) {
                    // Postal addresses that are neither home nor work are dropped.
                    homeAddress = cursor.getString(7);
                } else if (cursor.getInt(5) == StructuredPostal.TYPE_WORK) {
                    workAddress = cursor.getString(7);
                }
            } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                // The photo is the blob in column 12; a later photo row replaces an earlier one.
                photo = cursor.getBlob(12);
            } else if ("vnd.com.cysadex.accession.android/im".equals(mimeType)) {
                // This literal equals `ContactRepository.IM_MIME_TYPE`; the chat address is in
                // column 4.
                imAddress = cursor.getString(4);
            }
        }
    }

    /**
     * For example, contact id 42 gives "Device contact 42".
     */
    @Override public String getSourceName() { return "Device contact " + contactId; }
    /**
     * Device contacts report no contact type.
     */
    @Override public String getContactType() { return null; }
    @Override public String getSourceId() { return sourceId; }
    /**
     * The phone getters map one-to-one onto the fields, e.g. `getPhoneCell` returns `mobilePhone`.
     */
    @Override public String getHomePhone() { return homePhone; }
    @Override public String getPhoneWork() { return workPhone; }
    @Override public String getPhoneCell() { return mobilePhone; }
    @Override public String getPhoneFax() { return faxPhone; }
    @Override public String getOtherPhone() { return otherPhone; }
    @Override public String getEmailPrimary() { return emailPrimary; }
    @Override public String getEmailSecondary() { return emailSecondary; }
    @Override public String getNickname() { return nickname; }
    @Override public String getNote() { return note; }
    @Override public String getCompany() { return company; }
    @Override public String getTitle() { return title; }
    @Override public String getImAddress() { return imAddress; }
    @Override public byte[] getPhotoBytes() { return photo; }
    @Override public String getHomeAddress() { return homeAddress; }
    @Override public String getWorkAddress() { return workAddress; }
}
