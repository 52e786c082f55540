package max

import android.database.Cursor
import android.database.CursorWrapper

/**
 * A chat history cursor whose address columns can be read as display names: getResolvedString
 * looks the column's address up as a contact and gives its name, or null when the column is null.
 * Names are cached per address for the life of the cursor.
 */
class ResolvingCursor(cursor: Cursor) : CursorWrapper(cursor) {
    private val names = HashMap<String, String?>()

    fun getResolvedString(columnIndex: Int): String? {
        val address = getString(columnIndex) ?: return null
        return synchronized(names) {
            names.getOrPut(address) {
                ChatMessageStore.getConversationRepository().lookupContact(address).name
            }
        }
    }
}
