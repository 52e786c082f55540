package max

import android.content.Context

/**
 * Cache of the phone contacts holding a chat address, each with its contact id.
 * refresh() empties it when the phone's contacts change.
 */
class ChatAddressContactCache(context: Context, private val contacts: ContactRepository) {
    private val cache = HashMap<String, List<ContactEntry>>()

    /** The first contact holding the address, or null when none does. */
    fun findContact(address: String): ContactEntry? = findContacts(address).firstOrNull()

    /** Every contact holding the address; empty for a null address or no match. */
    fun findContacts(address: String?): List<ContactEntry> {
        if (address.isNullOrEmpty()) return emptyList()
        synchronized(cache) { cache[address]?.let { return it } }
        val found = contacts.lookupContacts(address).map { ContactEntry(it.displayName, address, it.contactId) }
        synchronized(cache) { cache[address] = found }
        return found
    }

    /** Drops every cached entry, so the next lookup reads the contacts again. */
    fun refresh() {
        synchronized(cache) { cache.clear() }
    }
}
