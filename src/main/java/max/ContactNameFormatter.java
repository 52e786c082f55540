package max;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Links device contacts with chat: the chat addresses (JIDs) of the contacts a number belongs to,
 * the contact that holds a chat address, and a contact's chat presence. Chat addresses are cached
 * by number in {@link #cache} until the contacts change (ContactsSyncManager clears it).
 */
public final class ContactNameFormatter {
    public static final TaggedLogger LOG = new TaggedLogger(ContactNameFormatter.class);
    /** Chat addresses by number; callers hold its monitor while touching it. */
    public static final HashMap<String, List<String>> cache = new HashMap<>();

    public final Context context;
    public final ContactUtils contactUtils;
    public final PhoneNumberFormatter phoneNumberFormatter;
    public final ContactsRepository contactsRepository;
    public final PpsDataStore ppsDataStore;
    private final ContactRepository contactRepository;

    public ContactNameFormatter(Context context, ContactUtils contactUtils, PhoneNumberFormatter phoneNumberFormatter,
                                ContactsRepository contactsRepository, PpsDataStore ppsDataStore) {
        this.context = context;
        this.contactUtils = contactUtils;
        this.phoneNumberFormatter = phoneNumberFormatter;
        this.contactsRepository = contactsRepository;
        this.ppsDataStore = ppsDataStore;
        this.contactRepository = new ContactRepository(context, contactUtils);
    }

    /**
     * The chat addresses of every contact the number belongs to, each once. With rosterOnly, only
     * those that are contacts in the chat roster.
     */
    public List<String> getChatAddresses(String number, boolean rosterOnly) {
        List<String> addresses;
        synchronized (cache) {
            addresses = cache.get(number);
        }
        if (addresses == null) {
            addresses = new ArrayList<>();
            ContactNumberLookup lookup = (ContactNumberLookup) KoinJavaComponent.get(ContactNumberLookup.class);
            for (ContactLookupEntry entry : lookup.lookup(number)) {
                for (String address : contactRepository.getImAddresses(contactUri(entry.contactId))) {
                    if (!addresses.contains(address)) {
                        addresses.add(address);
                    }
                }
            }
            synchronized (cache) {
                cache.put(number, addresses);
            }
        }
        if (!rosterOnly) {
            return addresses;
        }
        List<String> onRoster = new ArrayList<>();
        for (String address : addresses) {
            if (contactsRepository.contactExists(address)) {
                onRoster.add(address);
            }
        }
        return onRoster;
    }

    /** A PresenceEntry for each chat address of the number, with its status from presenceCache. */
    public List<PresenceEntry> getPresenceEntries(String number, java.util.Map<String, BuddyStatus> presenceCache) {
        List<PresenceEntry> entries = new ArrayList<>();
        for (String address : getChatAddresses(number, false)) {
            entries.add(new PresenceEntry(address, presenceCache.get(address)));
        }
        return entries;
    }

    /** The id of the first contact that holds the chat address, or null when none does. */
    public Long getContactId(String jid) {
        if (jid == null) {
            return null;
        }
        List<ContactLookupEntry> entries = contactRepository.lookupContacts(jid);
        return entries.isEmpty() ? null : entries.get(0).contactId;
    }

    /**
     * The chat presence of the contact's first chat address that is in the roster, or null when
     * the contact has none.
     */
    public PresenceState presenceFor(long contactId) {
        try {
            for (String address : contactRepository.getImAddresses(contactUri(contactId))) {
                PresenceState presence = contactsRepository.getPresence(address);
                if (presence != null) {
                    return presence;
                }
            }
        } catch (ContactNotFoundException e) {
            LOG.info("Contact no longer exists");
        }
        return null;
    }

    /**
     * The contact's first chat address, as a meeting invite addresses it, or null when the contact
     * has none or no longer exists.
     */
    public String format(long contactId) {
        try {
            List<String> addresses = contactRepository.getImAddresses(contactUri(contactId));
            return addresses.isEmpty() ? null : addresses.get(0);
        } catch (ContactNotFoundException e) {
            LOG.info("Contact no longer exists");
            return null;
        }
    }

    private static Uri contactUri(long contactId) {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    }
}
