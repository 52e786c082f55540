package max

import android.content.Context
import com.cysadex.im.IMProvider

/**
 * Cache of the phone contacts holding a chat address, with each address's unread chat count.
 * refresh() empties it when the phone's contacts change.
 */
class ContactRepository3(context: Context, private val contacts: ContactRepository) {
    private val contentResolver = context.contentResolver
    private val cache = HashMap<String, List<ContactEntry>>()

    /** The first contact holding the address, or null when none does. */
    fun findContact(address: String): ContactEntry? = findContacts(address).firstOrNull()

    /** Every contact holding the address; empty for a null address or no match. */
    fun findContacts(address: String?): List<ContactEntry> {
        if (address.isNullOrEmpty()) return emptyList()
        synchronized(cache) { cache[address]?.let { return it } }
        val unread = unreadCount(address)
        val found = contacts.lookupContacts(address).map { ContactEntry(it.displayName, address, unread) }
        synchronized(cache) { cache[address] = found }
        return found
    }

    /** Drops every cached entry, so the next lookup reads the contacts again. */
    fun refresh() {
        synchronized(cache) { cache.clear() }
    }

    /** Unread messages from the address summed over its conversations; null when none. */
    private fun unreadCount(address: String): Long? {
        var total = 0L
        contentResolver.query(IMProvider.CHAT_URI, arrayOf("count"), "remote_jid = ?", arrayOf(address), null)?.use {
            while (it.moveToNext()) total += it.getLong(0)
        }
        return if (total == 0L) null else total
    }
}
