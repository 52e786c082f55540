package max;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the device contacts that a phone number belongs to. Results are cached by number in
 * {@link #cache} until the contacts change (ContactsSyncManager clears it).
 */
public final class ContactNumberLookup {
    public static final TaggedLogger LOG = new TaggedLogger(ContactNumberLookup.class);
    /** Lookup results by number; callers hold its monitor while touching it. */
    public static final HashMap<String, List<ContactLookupEntry>> cache = new HashMap<>();

    public final Context context;
    public final ContactUtils contactUtils;
    public final ContactRepository contactRepository;
    public final RawContactResolver rawContactResolver;
    public final PhoneNumberFormatter phoneNumberFormatter;
    public final PpsDataStore ppsDataStore;
    public final CosFeatureGate cosFeatureGate;

    public ContactNumberLookup(Context context, ContactUtils contactUtils, ContactRepository contactRepository,
                          RawContactResolver rawContactResolver, PhoneNumberFormatter phoneNumberFormatter,
                          PpsDataStore ppsDataStore, CosFeatureGate cosFeatureGate) {
        this.context = context;
        this.contactUtils = contactUtils;
        this.contactRepository = contactRepository;
        this.rawContactResolver = rawContactResolver;
        this.phoneNumberFormatter = phoneNumberFormatter;
        this.ppsDataStore = ppsDataStore;
        this.cosFeatureGate = cosFeatureGate;
    }

    /** The contacts whose numbers match; empty for a null or empty number. */
    public List<ContactLookupEntry> lookup(String number) {
        if (number == null || number.isEmpty()) {
            return new ArrayList<>();
        }
        synchronized (cache) {
            List<ContactLookupEntry> cached = cache.get(number);
            if (cached != null) {
                return cached;
            }
        }
        ArrayList<ContactLookupEntry> entries = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    entries.add(new ContactLookupEntry(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        }
        LOG.info("Found " + entries.size() + " contacts for " + PrivacyHasher.hashWithSalt(number));
        synchronized (cache) {
            cache.put(number, entries);
        }
        return entries;
    }

    /** Every matching contact as ContactDetails carrying the number. */
    public List<ContactDetails> findContactNumbers(String number) {
        List<ContactDetails> numbers = new ArrayList<>();
        for (ContactLookupEntry entry : lookup(number)) {
            numbers.add(new ContactDetails(entry.displayName, number, entry.contactId, entry.lookupKey));
        }
        return numbers;
    }

    /** The first matching contact, or null. */
    public ContactLookupEntry findContact(String number) {
        List<ContactLookupEntry> entries = lookup(number);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /** The first matching contact's name, or null. */
    public String lookupName(String number) {
        ContactLookupEntry entry = findContact(number);
        return entry != null ? entry.displayName : null;
    }

    /** The first matching contact's name, else the number formatted for display. */
    public String lookupDisplayName(String number) {
        String name = lookupName(number);
        return name != null && !name.isEmpty() ? name : phoneNumberFormatter.formatForDisplay(number);
    }

    /** The lookup URI of the first matching contact, or null. */
    public Uri lookupUri(String number) {
        ContactLookupEntry entry = findContact(number);
        return entry != null ? ContactsContract.Contacts.getLookupUri(entry.contactId, entry.lookupKey) : null;
    }

    /** The first matching contact's id; throws ContactNotFoundException when none matches. */
    public long lookupContactId(String number) {
        ContactLookupEntry entry = findContact(number);
        if (entry == null) {
            throw new ContactNotFoundException();
        }
        return entry.contactId;
    }
}
