package max;

/** One device contact whose phone number matched a lookup (ContactsContract.PhoneLookup row). */
public final class ContactLookupEntry {
    public final long contactId;
    public final String lookupKey;
    public final String displayName;

    public ContactLookupEntry(long contactId, String lookupKey, String displayName) {
        this.contactId = contactId;
        this.lookupKey = lookupKey;
        this.displayName = displayName;
    }
}
