package max

import android.database.Cursor
import android.database.CursorWrapper

/**
 * A cursor that also carries each row's contact details, looked up in [names] by the text of the
 * row's key column (for example the message _id 42 as "42").
 */
class ContactMappedCursor(cursor: Cursor, private val keyColumn: Int, private val names: Map<String, ContactDetails?>) :
    CursorWrapper(cursor) {

    /** The contact details of the current row, or null when the row has none. */
    val contactDetails: ContactDetails?
        get() = names[getString(keyColumn)]
}
