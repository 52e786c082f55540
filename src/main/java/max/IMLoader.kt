package max

import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Loads the messages of the conversations in the URI for IMFragment. The cursor comes wrapped in a
 * [ResolvingCursor], which IMAdapter needs to show the names in group chat events.
 */
class IMLoader(context: Context, uri: Uri, val isGroupConversation: Boolean) :
    BaseCursorLoader(context, uri, null, null, null, null) {

    override fun loadInBackground(): Cursor? {
        val cursor = super.loadInBackground() ?: return null
        LOG.debug("Loaded ${cursor.count} items, group: $isGroupConversation")
        return ResolvingCursor(cursor)
    }

    companion object {
        private val LOG = TaggedLogger(IMLoader::class.java)
    }
}
