package max

import android.database.Cursor
import android.database.CursorWrapper
import android.database.MatrixCursor
import org.koin.core.component.KoinComponent

/**
 * The chat list rows built by ConversationSummaryLoader (ConversationColumns.COLUMNS), with the
 * contacts of each conversation. Closing it also closes the conversation cursor it was built from.
 */
class ChatsCursor(
    private val source: Cursor,
    rows: MatrixCursor,
    private val contacts: Map<String, List<Contact>>
) : CursorWrapper(rows) {

    /** The conversation ids of the current row; combined 1-1 conversations hold several. */
    fun getConversationIds(): Array<String> =
        getString(ConversationColumns.CONVERSATION_ID).split(",").toTypedArray()

    /** The contacts of the current row's first conversation, or null when none were found. */
    fun getParticipants(): List<Contact>? = contacts[getConversationIds()[0]]

    fun getContactId(): Long? =
        if (isNull(ConversationColumns.CONTACT_ID)) null else getLong(ConversationColumns.CONTACT_ID)

    fun isSmsConversation(): Boolean = getInt(ConversationColumns.IS_SMS) != 0

    fun isGroupConversation(): Boolean =
        getInt(ConversationColumns.CONVERSATION_TYPE) == ConversationType.GROUP_CHAT.ordinal

    /** True when the conversation is with a group, that is, a chat room. */
    fun isGroupContact(): Boolean = GroupChatManager.isChatroomJid(getConversationIds()[0])

    override fun close() {
        super.close()
        source.close()
    }

    companion object : KoinComponent {
        val LOG = TaggedLogger(ChatsCursor::class.java)
    }
}
