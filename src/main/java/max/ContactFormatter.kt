package max

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract

/**
 * Names the number of a message or delivery report row: the device contact that has the row's
 * "dial_number", else the row's "display_number", else the number itself.
 */
class ContactFormatter(private val context: Context) {

    /**
     * The contact details of the row's number. With lookupContact false, or when no contact
     * matches, the details carry fallbackName (else the number as shown) and no contact id.
     */
    fun readContact(cursor: Cursor, lookupContact: Boolean, fallbackName: String?): ContactDetails {
        val number = column(cursor, "dial_number")
        if (lookupContact && !number.isNullOrEmpty()) {
            val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
            context.contentResolver.query(uri,
                arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY,
                    ContactsContract.PhoneLookup.DISPLAY_NAME),
                null, null, null)?.use {
                if (it.moveToFirst()) {
                    return ContactDetails(it.getString(2), number, it.getLong(0), it.getString(1))
                }
            }
        }
        return ContactDetails(fallbackName ?: shownNumber(cursor), number, null)
    }

    /** The name to show for the row's number. */
    fun formatName(cursor: Cursor): String =
        readContact(cursor, true, null).displayName ?: ""

    private fun shownNumber(cursor: Cursor): String? {
        val shown = column(cursor, "display_number")
        return if (!shown.isNullOrEmpty()) shown else column(cursor, "dial_number")
    }

    private fun column(cursor: Cursor, name: String): String? {
        val index = cursor.getColumnIndex(name)
        return if (index >= 0) cursor.getString(index) else null
    }
}
