package max

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.cysadex.im.IMProvider

/**
 * Loads the messages of the conversations in the URI for IMFragment. The cursor comes wrapped in a
 * [ResolvingCursor], which IMAdapter needs to show the names in group chat events.
 */
class IMLoader(context: Context, uri: Uri, val isGroupConversation: Boolean) :
    BaseCursorLoader(context, uri, COLUMNS, null, null, null) {

    override fun loadInBackground(): Cursor? {
        val cursor = super.loadInBackground() ?: return null
        LOG.debug("Loaded ${cursor.count} items, group: $isGroupConversation")
        // Changes are notified on each conversation's own URI, never on the URI of several joined
        // (a contact's numbers and chat address), so the cursor watches all conversations.
        cursor.setNotificationUri(context.contentResolver, IMProvider.CONVERSATION_URI)
        return ResolvingCursor(cursor)
    }

    companion object {
        private val LOG = TaggedLogger(IMLoader::class.java)

        /**
         * The columns at the positions IMAdapter reads; the table's own column order is unspecified
         * (ColumnTable). Positions 10 to 12 are the group event's type, subject and object, which
         * message rows don't have.
         */
        private val COLUMNS = arrayOf("_id", "text", "dir", "date", "delivery_state", "remote_id", "type",
            "remote_jid", "delivery_report", "conversation_id", "NULL AS type_id", "NULL AS subject",
            "NULL AS object_jid", "nick")
    }
}
