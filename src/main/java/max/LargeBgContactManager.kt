package max

import android.content.ContentResolver
import android.content.ContentValues
import com.cysadex.contacts.ContactsProvider

/**
 * The large business-group contacts table (ContactsTableContract.contactsTable). BgContactsSyncer
 * syncs under this object's lock and checks stopRequested between contacts; logout sets
 * largeContactsDisabled.
 */
object LargeBgContactManager {
    @JvmField
    val LOG = TaggedLogger(LargeBgContactManager::class.java)

    @JvmField
    @Volatile
    var stopRequested = false

    @JvmField
    @Volatile
    var largeContactsDisabled = false

    /** One row of the table, with the column types that queryContacts reads back. */
    fun buildContentValues(name: String, number: String, dialingCode: String,
                           type: ContactsTableContract.SwitchState): ContentValues {
        val values = ContentValues(4)
        values.put("name", name)
        values.put("directory_number", number)
        values.put("intercom_dialing_code", dialingCode)
        values.put("type", type.position)
        return values
    }

    /** The matching rows keyed by directory number; empty when the query gives no cursor. */
    fun queryContacts(resolver: ContentResolver, selection: String?,
                      selectionArgs: Array<String>?): Map<String, ContentValues> {
        val rows = HashMap<String, ContentValues>()
        resolver.query(ContactsProvider.contentUri,
            arrayOf("name", "directory_number", "intercom_dialing_code", "type"),
            selection, selectionArgs, null)?.use {
            while (it.moveToNext()) {
                val values = ContentValues(4)
                values.put("name", it.getString(0))
                values.put("directory_number", it.getString(1))
                values.put("intercom_dialing_code", it.getString(2))
                values.put("type", it.getInt(3))
                rows[it.getString(1)] = values
            }
        }
        return rows
    }
}
