/*
 * Abstract contact record: subclasses must supply a source name and a contact type, and override
 * the getters that otherwise return null. This class builds naming, logging and comparison on top
 * of those getters. Comparison runs in two stages: a key check on address type, sort key and
 * contact type, then isEquivalentTo, which compares the remaining fields exactly or loosely.
 * isSameContact relaxes the key check, letting an empty address type or sort key on this side
 * match Home or Email1. toString hashes the name, and getDisplayName falls back through several
 * fields.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public abstract class SyncableContact {

    public static final TaggedLogger LOG = new TaggedLogger(SyncableContact.class);
    public String firstName;
    public String lastName;
    public Long contactId;

    public final boolean isMatchingValue(String value1, String value2) {
        boolean result = TextUtil.isEqual(value1, value2);
        if (!result && value1 != null && value2 != null) {
            return (StringsKt.contains(value1, value2, false) && value2.length() > 0)
                    || (StringsKt.contains(value2, value1, false) && value1.length() > 0);
        }
        return result;
    }

    public abstract String getSourceName();

    public boolean isReadOnly() {
        return false;
    }

    public ContactDetail getGroup() {
        return null;
    }

    public ContactDetail getAccount() {
        return null;
    }

    public byte[] getPhotoBytes() {
        return null;
    }

    public String getNote() {
        return null;
    }

    public String getDisplayLabel() {
        return null;
    }

    public String getPhoneCell() {
        return null;
    }

    public String getPhoneWork() {
        return null;
    }

    public String getPhoneFax() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public String getEmailPrimary() {
        return null;
    }

    public String getEmailWork() {
        return null;
    }

    public String getCompany() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getWebsite() {
        return null;
    }

    public String getEmailSecondary() {
        return null;
    }

    public String getSortKey() {
        return null;
    }

    public String getAddressType() {
        return null;
    }

    public String getHomePhone() {
        return null;
    }

    public String getOtherPhone() {
        return null;
    }

    public String getNickname() {
        return null;
    }

    public String getImAddress() {
        return null;
    }

    public String getHomeAddress() {
        return null;
    }

    public String getWorkAddress() {
        return null;
    }

    /** The server's id for this contact, written to RawContacts.SOURCE_ID. */
    public String getSourceId() {
        return null;
    }

    public boolean hasPhoto() {
        // True whenever a subclass returns photo bytes, even an empty array.
        return getPhotoBytes() != null;
    }

    /** Logs this contact; the name is hashed as in toString. */
    public void logContents() {
        LOG.info("Contact: " + this);
    }

    public abstract String getContactType();

    public String getPhoneticName() {
        return null;
    }

    public String getSourceKey() {
        return null;
    }

    /**
     * A non-SyncableContact argument ends in a ClassCastException and returns false. Address type, sort
     * key and contact type must match before strict equivalence is checked.
     */
    @Override
    public boolean equals(Object o2) {
        SyncableContact c2;
        boolean result;
        try {
            // Casting null succeeds, so a null argument reaches the explicit check below and
            // yields false.
            c2 = (SyncableContact) o2;
            result = true;
            if (o2 != null) {
                if (this != o2) {
                    // The same reference skips this key check and still reaches isEquivalentTo,
                    // which returns true for it at once.
                    if (!TextUtil.isEqual(this.getAddressType(), c2.getAddressType())
                            || !TextUtil.isEqual(this.getSortKey(), c2.getSortKey())
                            || !TextUtil.isEqual(this.getContactType(), c2.getContactType())) {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
            if (!result) {
                return result;
            }
        } catch (ClassCastException e) {
            return false;
        }
        try {
            return this.isEquivalentTo(c2, false);
        } catch (ClassCastException e) {
            return result;
        }
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, whose result depends on overridable
        // getters; as a result every contact falls into the same bucket of a hash-based
        // collection.
        return 0;
    }

    /**
     * Joins first and last name with a space, or uses whichever one is non-empty. It then returns
     * the first non-empty value among that name, title, cell, fax, primary email, work email,
     * company and secondary email, or null when all are empty. Example: no names, a null title and
     * cell "555" gives "555".
     */
    public final String getDisplayName() {
        String displayName;
        String firstName = this.firstName;
        String lastName = this.lastName;
        if (firstName == null || firstName.length() == 0) {
            displayName = lastName;
        } else if (lastName == null || lastName.length() == 0) {
            displayName = firstName;
        } else {
            displayName = CommonUtils.concatChar(firstName, ' ', lastName);
        }

        String[] strings = new String[]{
                displayName, getTitle(), getPhoneCell(), getPhoneFax(), getEmailPrimary(),
                getEmailWork(), getCompany(), getEmailSecondary()
        };

        // First value that is not empty
        Iterator iterator = ArraysKt.asList(strings).iterator();

        Object found;
        while (true) {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }

            Object elem = iterator.next();
            String value = (String) elem;
            boolean blank;
            if (value != null && value.length() != 0) {
                blank = false;
            } else {
                blank = true;
            }

            if (!blank) {
                found = elem;
                break;
            }
        }

        return (String) found;
    }

    @Override
    public String toString() {
        // Only a salted hash of the name pair appears; a null name becomes the text "null" in the
        // concatenation before hashing.
        return CommonUtils.newStringBuilderChar('<')
                       .append(this.getClass().getName()).append('(').append(this.contactId)
                       .append(") ")
                       .append(
                               PrivacyHasher.hashWithSalt(this.firstName + " " + this.lastName))
                       .append(": ").append(
                        this.getContactType()).append('>').toString();

    }

    /**
     * True when either name is non-empty.
     */
    public final boolean hasName() {
        CharSequence first = this.firstName;
        boolean result = false;
        if (first == null || first.length() == 0) {
            CharSequence last = this.lastName;
            if (last == null || last.length() == 0) {
                return result;
            }
        }

        return true;
    }

    /**
     * Collects work, cell and fax numbers lowercased with Locale.US, skipping null or empty ones;
     * because the result is a set, the same value in two fields yields one key.
     */
    public HashSet<String> getLowercaseKeys() {
        HashSet<String> keys = new HashSet<>();

        CharSequence workValue = this.getPhoneWork();
        if (!(workValue == null || workValue.length() == 0)) {
            String workPhone = this.getPhoneWork().toLowerCase(Locale.US);

            keys.add(workPhone);
        }

        CharSequence cellValue = this.getPhoneCell();
        if (!(cellValue == null || cellValue.length() == 0)) {
            String cellPhone = this.getPhoneCell().toLowerCase(Locale.US);

            keys.add(cellPhone);
        }

        CharSequence faxValue = this.getPhoneFax();
        if (!(faxValue == null || faxValue.length() == 0)) {
            String faxPhone = this.getPhoneFax().toLowerCase(Locale.US);

            keys.add(faxPhone);
        }

        return keys;
    }

    /**
     * Checks in stages and stops at the first mismatch. Names, title, website, note, cell, fax and
     * phonetic name must match exactly. Primary email, work email, company, address and secondary
     * email are then compared exactly, or with isMatchingValue when loose is true. Account and
     * group follow. A null other gives false, and the same reference gives true.
     */
    public final boolean isEquivalentTo(SyncableContact other, boolean loose) {
        boolean result = true;
        if (other != null) {
            if (this == other) {
                return result;
            }
            boolean fieldsMatch;
            try {
                fieldsMatch = TextUtil.isEqual(this.firstName, other.firstName)
                        && TextUtil.isEqual(this.lastName, other.lastName)
                        && TextUtil.isEqual(this.getTitle(), other.getTitle())
                        && TextUtil.isEqual(this.getWebsite(), other.getWebsite())
                        && TextUtil.isEqual(this.getNote(), other.getNote())
                        && TextUtil.isEqual(this.getPhoneCell(), other.getPhoneCell())
                        && TextUtil.isEqual(this.getPhoneFax(), other.getPhoneFax())
                        && TextUtil.isEqual(this.getPhoneticName(), other.getPhoneticName());
            } catch (ClassCastException e) {
                return false;
            }
            try {
                if (fieldsMatch) {
                    if (loose
                            ? !this.isMatchingValue(this.getEmailPrimary(), other.getEmailPrimary())
                            || !this.isMatchingValue(this.getEmailWork(), other.getEmailWork())
                            || !this.isMatchingValue(this.getCompany(), other.getCompany())
                            || !this.isMatchingValue(this.getAddress(), other.getAddress())
                            || !this.isMatchingValue(this.getEmailSecondary(), other.getEmailSecondary())
                            : !TextUtil.isEqual(this.getEmailPrimary(), other.getEmailPrimary())
                            || !TextUtil.isEqual(this.getEmailWork(), other.getEmailWork())
                            || !TextUtil.isEqual(this.getCompany(), other.getCompany())
                            || !TextUtil.isEqual(this.getAddress(), other.getAddress())
                            || !TextUtil.isEqual(this.getEmailSecondary(), other.getEmailSecondary())) {
                        result = false;
                    }
                    fieldsMatch = result;
                }
                if (fieldsMatch) {
                    ContactDetail otherAccount = other.getAccount();
                    // Accounts pass only when both are null or both are equal; one present and one
                    // missing fails.
                    if (otherAccount != null) {
                        result = Intrinsics.areEqual(this.getAccount(), otherAccount);
                    } else if (this.getAccount() != null) {
                        result = false;
                    } else {
                        result = fieldsMatch;
                    }
                } else {
                    result = fieldsMatch;
                }
            } catch (ClassCastException e) {
                return fieldsMatch;
            }
            if (!result) {
                return result;
            }
            try {
                ContactDetail otherGroup = other.getGroup();
                // Groups follow the account rule: both null passes, and otherwise they must be
                // equal; when only this side has a group, control falls through to false.
                if (otherGroup != null) {
                    return Intrinsics.areEqual(this.getGroup(), otherGroup);
                }
                if (this.getGroup() == null) {
                    return result;
                }
            } catch (ClassCastException e) {
                return result;
            }
        }
        return false;
    }

    /**
     * A looser entry test than equals. When this side has an address type, the other's must equal
     * it exactly; when it has none, the other may be empty or Home. Sort keys follow the same
     * pattern, with Email1 as the tolerated value. Only then is the strict isEquivalentTo applied.
     * Example: this address type empty and other "Home" passes, but other "Work" fails.
     */
    public final boolean isSameContact(SyncableContact other) {
        boolean sortKeyMatches = true;
        boolean result;
        if (this != other) {
            String addressType = this.getAddressType();
            if (addressType != null && addressType.length() != 0) {
                result = Intrinsics.areEqual(this.getAddressType(), other.getAddressType());
            } else {
                String otherAddressType = other.getAddressType();
                if (otherAddressType != null && otherAddressType.length() != 0
                        && !TextUtils.equals(other.getAddressType(), AddressType.Home.toString())) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } else {
            result = true;
        }

        if (result) {
            String sortKey = this.getSortKey();
            if (sortKey == null || sortKey.length() == 0) {
                String otherSortKey = other.getSortKey();
                if (otherSortKey != null && otherSortKey.length() != 0
                        && !TextUtils.equals(other.getSortKey(), AddressType.Email1.toString())) {
                    sortKeyMatches = false;
                }
            } else {
                sortKeyMatches = Intrinsics.areEqual(this.getSortKey(), other.getSortKey());
            }
            result = sortKeyMatches;
        }

        return result ? this.isEquivalentTo(other, false) : result;
    }

    /**
     * isSameContact compares the toString text of Home and Email1 with address type and sort key
     * strings.
     */
    public enum AddressType {
        Work,
        Home,
        Cell,
        Fax,
        Other,
        Email1,
        Email2
    }
}
