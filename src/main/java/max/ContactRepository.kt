package max

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract

/**
 * Reads a phone contact (found by its lookup or content uri) from the contacts provider: its
 * name, phone numbers and chat addresses, and makes initials from a name.
 */
class ContactRepository(context: Context, @JvmField val contactIds: ContactUtils) {
    @JvmField val contentResolver: ContentResolver = context.contentResolver

    companion object {
        /** The contact data mime type that holds a chat address. */
        const val IM_MIME_TYPE = "vnd.com.cysadex.accession.android/im"

        /** The first letters of the first and last words, upper case; "" for a blank name. */
        @JvmStatic
        fun getInitials(name: String?): String {
            val words = name?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() } ?: emptyList()
            if (words.isEmpty()) return ""
            val first = words.first().substring(0, 1)
            val last = if (words.size > 1) words.last().substring(0, 1) else ""
            return (first + last).uppercase()
        }
    }

    fun isContact(uri: Uri): Boolean = contactIds.getContactIdOrNull(uri) != null

    /** The contact's display name; throws ContactNotFoundException when it is gone. */
    fun getDisplayName(uri: Uri?): String? {
        if (uri == null) throw ContactNotFoundException("No contact uri")
        contentResolver.query(uri, arrayOf(ContactsContract.Contacts.DISPLAY_NAME), null, null, null).use {
            if (it == null || !it.moveToFirst()) throw ContactNotFoundException("No contact for $uri")
            return it.getString(0)
        }
    }

    /** All data rows of the contact; throws ContactNotFoundException when it is gone. */
    fun queryContactData(uri: Uri): Cursor {
        val contactId = contactIds.getContactId(uri)
        return contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.CONTACT_ID + " = ?", arrayOf(contactId.toString()), null)
            ?: throw ContactNotFoundException("No data for $uri")
    }

    /** Every row of a cursor from queryContactData as an address item (mime type, type, label, value). */
    fun readDataItems(cursor: Cursor): List<ContactAddressItem> {
        val items = ArrayList<ContactAddressItem>()
        while (cursor.moveToNext()) {
            items.add(ContactAddressItem(
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2)),
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA3)),
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.IS_PRIMARY)) != 0,
                cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID)),
                null,
                cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.IS_SUPER_PRIMARY)) != 0))
        }
        return items
    }

    private fun dataValues(uri: Uri, mimeType: String, where: String?, args: Array<String>): List<String> {
        val contactId = contactIds.getContactId(uri)
        val selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?" +
            (if (where != null) " AND $where" else "")
        val values = ArrayList<String>()
        contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.DATA1), selection,
            arrayOf(contactId.toString(), mimeType) + args, ContactsContract.Data._ID).use {
            while (it != null && it.moveToNext()) {
                val value = it.getString(0)
                if (!value.isNullOrEmpty() && !values.contains(value)) values.add(value)
            }
        }
        return values
    }

    /** The contact's chat addresses (JIDs). */
    fun getImAddresses(uri: Uri): List<String> = dataValues(uri, IM_MIME_TYPE, null, emptyArray())

    /** The contacts that hold the chat address (JID), each contact once. */
    fun lookupContacts(imAddress: String): List<ContactLookupEntry> {
        val entries = ArrayList<ContactLookupEntry>()
        contentResolver.query(ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME),
            ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA1 + " = ?",
            arrayOf(IM_MIME_TYPE, imAddress), null).use {
            while (it != null && it.moveToNext()) {
                val contactId = it.getLong(0)
                if (entries.none { entry -> entry.contactId == contactId }) {
                    entries.add(ContactLookupEntry(contactId, it.getString(1), it.getString(2)))
                }
            }
        }
        return entries
    }

    /** The names of the contacts matched to a number, each once, joined by ", "; null when none has a name. */
    fun getDisplayName(matches: List<ContactDetails>): String? =
        matches.mapNotNull { it.displayName }.distinct().joinToString(", ").ifEmpty { null }

    /** The matched contacts' names, each once, joined by ", "; null when none has a name. */
    fun displayNameFor(contacts: List<ContactEntry>): String? =
        contacts.mapNotNull { it.displayName }.distinct().joinToString(", ").ifEmpty { null }

    /** The contact's numbers, which the SMS gateway takes whatever their type (as SmsHelper.canSendSms). */
    fun smsNumbersFor(uri: Uri): List<String> =
        dataValues(uri, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, null, emptyArray())

    /**
     * The contact's phone numbers, keyed by "label: number" for showing in a chooser; the values
     * are the numbers. Throws ContactNotFoundException when the contact is gone.
     */
    fun getNumbers(uri: Uri): Map<String, String> {
        val contactId = contactIds.getContactId(uri)
        val numbers = LinkedHashMap<String, String>()
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL),
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(contactId.toString()), null).use {
            while (it != null && it.moveToNext()) {
                val number = it.getString(0) ?: continue
                val label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(Resources.getSystem(), it.getInt(1), it.getString(2))
                numbers["$label: $number"] = number
            }
        }
        return numbers
    }
}
