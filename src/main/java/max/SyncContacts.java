/*
 * Holds the contact data that the CommPortal sync compares between the device and the server. A
 * Contact is filled either from a RawContacts cursor row plus a query of that raw contact's Data
 * rows, or from one JSON object of the server's list. Both paths fill the same fields and note
 * which phone and which email are preferred. The getters expose those fields through
 * SyncableContact, and equals compares every field, so a difference in any one of them makes two
 * contacts unequal.
 */
package max;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.Objects;
import org.json.JSONObject;

/** The contacts that the CommPortal contact sync uploads and downloads. */
public final class SyncContacts {
    /**
     * Only a holder for the nested classes; it is never instantiated.
     */
    private SyncContacts() {
    }

    /** A postal address of a contact, as CommPortal stores it. */
    public static final class Address {
        /**
         * Filled from the StructuredPostal data columns in readData; any field may be null.
         */
        public String street;
        public String postalCode;
        public String region;
        public String locality;
        public String country;

        /**
         * Compares field by field with Objects.equals, so two nulls count as a match.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Address)) {
                return false;
            }
            Address a = (Address) o;
            return Objects.equals(street, a.street) && Objects.equals(postalCode, a.postalCode)
                    && Objects.equals(region, a.region) && Objects.equals(locality, a.locality)
                    && Objects.equals(country, a.country);
        }

        /**
         * Hashes the same five fields that equals compares, so equal addresses hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(street, postalCode, region, locality, country);
        }
    }

    /**
     * One raw contact of the account, read from a RawContacts cursor row ("deleted", "sourceid",
     * "_id") and its data rows.
     */
    public static final class Contact extends SyncableContact {
        /**
         * Boxed so that it can be null, as it is for contacts built from JSON.
         */
        public final Long rawContactId;
        /** The server's id of the contact (the raw contact's sourceid); null before the first upload. */
        public final String uid;
        /**
         * True when the row's deleted column is non-zero; always false for server contacts.
         */
        public final boolean deleted;
        public String givenName;
        public String familyName;
        public String nickname;
        public String homePhone;
        public String cellPhone;
        public String workPhone;
        public String fax;
        public String otherPhone;
        public String sms;
        /** The first phone number of the contact, whatever its type. */
        public String phoneNumber;
        public String email1;
        public String email2;
        public String organization;
        public String jobTitle;
        public Address homeAddress;
        public Address workAddress;
        /**
         * Holds a server field name such as "CellPhone"; it stays null until a primary number is
         * read.
         */
        private String preferredPhone;
        private String preferredEmail;

        /**
         * The cursor must already be on a row; getColumnIndexOrThrow throws
         * IllegalArgumentException if deleted, sourceid or _id is missing from the projection.
         */
        public Contact(Context context, Cursor cursor) {
            deleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0;
            uid = cursor.getString(cursor.getColumnIndexOrThrow("sourceid"));
            rawContactId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            // The local id the contacts sync updates when the server's copy matches this one.
            contactId = rawContactId;
            // Must run last, because its Data query filters on rawContactId.
            readData(context);
        }

        /** One contact of the server's Contacts indication, in the shape ContactJsonSerializer posts. */
        public Contact(JSONObject json) {
            // Contacts built from the server's list are never marked deleted here.
            deleted = false;
            uid = text(json, "UID");
            rawContactId = null;
            givenName = text(json, "GivenName");
            familyName = text(json, "FamilyName");
            firstName = givenName;
            lastName = familyName;
            nickname = text(json, "Nickname");
            homePhone = text(json, "HomePhone");
            cellPhone = text(json, "CellPhone");
            workPhone = text(json, "WorkPhone");
            fax = text(json, "Fax");
            otherPhone = text(json, "OtherPhone");
            sms = text(json, "SMS");
            email1 = text(json, "Email1");
            email2 = text(json, "Email2");
            organization = text(json, "Organization");
            jobTitle = text(json, "JobTitle");
            preferredPhone = text(json, "PreferredPhone");
            preferredEmail = text(json, "PreferredEmail");
            // phoneNumber becomes the first non-null number in the order work, cell, home, other,
            // fax; sms is not considered. For example, with only a cell and a home number, the
            // cell number wins.
            for (String number : new String[]{workPhone, cellPhone, homePhone, otherPhone, fax}) {
                // Once phoneNumber is set, the condition stays false, so later numbers are
                // skipped.
                if (phoneNumber == null) phoneNumber = number;
            }
        }

        /** An empty or missing field reads as null, as the device stores no row for it. */
        private static String text(JSONObject json, String key) {
            // Both a missing key and {"Nickname":""} produce "" here, which is then returned as
            // null.
            String value = json.optString(key, "");
            return value.isEmpty() ? null : value;
        }

        /**
         * Each getter passes one field to the SyncableContact accessor, with no conversion.
         */
        @Override public String getSourceId() { return uid; }
        @Override public String getNickname() { return nickname; }
        @Override public String getHomePhone() { return homePhone; }
        @Override public String getPhoneWork() { return workPhone; }
        @Override public String getPhoneCell() { return cellPhone; }
        @Override public String getPhoneFax() { return fax; }
        @Override public String getOtherPhone() { return otherPhone; }
        @Override public String getEmailPrimary() { return email1; }
        @Override public String getEmailSecondary() { return email2; }
        @Override public String getCompany() { return organization; }
        @Override public String getTitle() { return jobTitle; }

        /** The preferred phone as an AddressType name: "WorkPhone" is Work, "CellPhone" Cell. */
        @Override
        public String getAddressType() {
            // A switch on a null String would throw NullPointerException, so null is handled
            // first.
            if (preferredPhone == null) return null;
            switch (preferredPhone) {
                case "HomePhone": return AddressType.Home.toString();
                case "CellPhone": return AddressType.Cell.toString();
                case "WorkPhone": return AddressType.Work.toString();
                case "Fax": return AddressType.Fax.toString();
                case "OtherPhone": return AddressType.Other.toString();
                // Any other name, including "SMS" as set by readPhone, has no AddressType and
                // returns null.
                default: return null;
            }
        }

        /** The preferred email, "Email1" or "Email2", the AddressType names ContactsSyncer reads. */
        @Override
        public String getSortKey() {
            return preferredEmail;
        }

        private void readData(Context context) {
            // mimetype takes index 0, so getString(n) for n from 1 to 10 reads column datan, and
            // is_primary is index 11. No sort order is given, so rows arrive in the provider's
            // order.
            Cursor data = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "is_primary"},
                    "raw_contact_id = ?", new String[]{String.valueOf(rawContactId)}, null);
            // The resolver can return null; the contact then keeps only its cursor fields.
            if (data == null) {
                return;
            }
            // The finally block closes the cursor even if reading a column throws.
            try {
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    boolean primary = data.getInt(11) != 0;
                    // If there are several name rows, the last one read wins.
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        givenName = data.getString(2);
                        familyName = data.getString(3);
                        firstName = givenName;
                        lastName = familyName;
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        nickname = data.getString(1);
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        readPhone(data.getString(1), data.getInt(2), primary);
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String address = data.getString(1);
                        // Only the first two addresses are kept. A primary third address is
                        // dropped and does not set preferredEmail.
                        if (email1 == null) {
                            email1 = address;
                            if (primary) preferredEmail = "Email1";
                        } else if (email2 == null) {
                            email2 = address;
                            if (primary) preferredEmail = "Email2";
                        }
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // Company is data1 and title is data4; the last Organization row
                        // overwrites earlier ones.
                        organization = data.getString(1);
                        jobTitle = data.getString(4);
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        Address address = new Address();
                        address.street = data.getString(4);
                        address.locality = data.getString(7);
                        address.region = data.getString(8);
                        address.postalCode = data.getString(9);
                        address.country = data.getString(10);
                        // A work-type address replaces any earlier work address. Every other type
                        // fills homeAddress only while it is still empty, so the first non-work
                        // address is kept.
                        if (data.getInt(2) == StructuredPostal.TYPE_WORK) {
                            workAddress = address;
                        } else if (homeAddress == null) {
                            homeAddress = address;
                        }
                    }
                }
            } finally {
                data.close();
            }
        }

        /** Each phone type keeps its first number; a primary number names its field as preferred. */
        private void readPhone(String number, int type, boolean primary) {
            // Set before the type checks, so the first number of any type becomes phoneNumber even
            // when its type slot is already taken.
            if (phoneNumber == null) {
                phoneNumber = number;
            }
            String field;
            // Both fax types share one fax field, MMS fills sms, and every other type, such as
            // pager or custom, falls to otherPhone.
            switch (type) {
                case Phone.TYPE_HOME:
                    // Returning here skips the primary check, so a second home number marked
                    // primary leaves preferredPhone unchanged.
                    if (homePhone != null) return;
                    homePhone = number;
                    field = "HomePhone";
                    break;
                case Phone.TYPE_MOBILE:
                    if (cellPhone != null) return;
                    cellPhone = number;
                    field = "CellPhone";
                    break;
                case Phone.TYPE_WORK:
                    if (workPhone != null) return;
                    workPhone = number;
                    field = "WorkPhone";
                    break;
                case Phone.TYPE_FAX_WORK:
                case Phone.TYPE_FAX_HOME:
                    if (fax != null) return;
                    fax = number;
                    field = "Fax";
                    break;
                case Phone.TYPE_MMS:
                    if (sms != null) return;
                    sms = number;
                    field = "SMS";
                    break;
                default:
                    if (otherPhone != null) return;
                    otherPhone = number;
                    field = "OtherPhone";
                    break;
            }
            // A later primary number of another type overwrites an earlier choice; for example,
            // primary work then primary mobile leaves "CellPhone".
            if (primary) {
                preferredPhone = field;
            }
        }

        /** The name of the phone field marked primary on the device, or null. */
        public String getPreferredPhone() {
            return preferredPhone;
        }

        /** "Email1" or "Email2" when that address is marked primary on the device, or null. */
        public String getPreferredEmail() {
            return preferredEmail;
        }

        /**
         * Both the source and the contact type report "CommPortal".
         */
        @Override
        public String getSourceName() {
            return "CommPortal";
        }

        @Override
        public String getContactType() {
            return "CommPortal";
        }

        /** For logs: ids only, no personal data. */
        public String describe() {
            // Omits names, numbers and addresses so that logs hold no personal data.
            return "Contact[rawContactId=" + rawContactId + ", uid=" + uid + ", deleted=" + deleted + "]";
        }

        @Override
        public boolean equals(Object o) {
            // Identity shortcut, which avoids comparing all the fields.
            if (this == o) {
                return true;
            }
            if (!(o instanceof Contact)) {
                return false;
            }
            Contact c = (Contact) o;
            // rawContactId is part of the comparison, so a contact built from JSON (id null)
            // equals only another contact whose id is also null.
            return deleted == c.deleted && Objects.equals(rawContactId, c.rawContactId) && Objects.equals(uid, c.uid)
                    && Objects.equals(givenName, c.givenName) && Objects.equals(familyName, c.familyName)
                    && Objects.equals(nickname, c.nickname) && Objects.equals(homePhone, c.homePhone)
                    && Objects.equals(cellPhone, c.cellPhone) && Objects.equals(workPhone, c.workPhone)
                    && Objects.equals(fax, c.fax) && Objects.equals(otherPhone, c.otherPhone)
                    && Objects.equals(sms, c.sms) && Objects.equals(email1, c.email1) && Objects.equals(email2, c.email2)
                    && Objects.equals(preferredPhone, c.preferredPhone) && Objects.equals(preferredEmail, c.preferredEmail)
                    && Objects.equals(organization, c.organization) && Objects.equals(jobTitle, c.jobTitle)
                    && Objects.equals(homeAddress, c.homeAddress) && Objects.equals(workAddress, c.workAddress);
        }

        @Override
        public int hashCode() {
            // Uses a subset of the fields that equals compares, so contacts that are equal always
            // share a hash.
            return Objects.hash(rawContactId, uid, givenName, familyName);
        }
    }
}
