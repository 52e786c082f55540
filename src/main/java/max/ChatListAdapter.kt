package max

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView

/**
 * Rows of the chat list: the conversation's name (the subject of a group chat, else the contact's
 * or participant's name) and its latest message. The cursor is the ChatsCursor that
 * ConversationSummaryLoader builds.
 */
class ChatListAdapter(
    context: Context,
    private val contacts: ContactRepository,
    private val chatManager: ImHelper
) : CursorAdapter(context, null, 0) {

    /** Main-thread handler of the list; the fragment drops its queued callbacks when destroyed. */
    val handler = Handler(Looper.getMainLooper())

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val chats = cursor as ChatsCursor
        val conversationId = chats.getConversationIds()[0]
        val name = if (chatManager.isGroupChatEnabled() && GroupChatManager.isChatroomJid(conversationId)) {
            GroupChatManager.getGroupChatSubject(context, conversationId)
        } else {
            contactName(chats.getContactId()) ?: ConversationUris.getDisplayName(conversationId, chats.getParticipants())
        }
        view.findViewById<TextView>(android.R.id.text1).text = name
        view.findViewById<TextView>(android.R.id.text2).text = chats.getString(ConversationColumns.TEXT)
    }

    /** The name of the device contact, or null with no contact or when it is gone. */
    private fun contactName(contactId: Long?): String? {
        if (contactId == null || contactId == 0L) return null
        return try {
            contacts.getDisplayName(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
        } catch (e: ContactNotFoundException) {
            null
        }
    }
}
