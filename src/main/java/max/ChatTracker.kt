package max

import org.jivesoftware.smack.Chat
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChat

/**
 * One conversation on the XMPP connection as the message code sees it: either a one-to-one Chat
 * or a MultiUserChat room (exactly one of chat and muc is set).
 */
class ChatTracker private constructor(@JvmField val chat: Chat?, @JvmField val muc: MultiUserChat?) {
    constructor(chat: Chat) : this(chat, null)
    constructor(muc: MultiUserChat) : this(null, muc)

    /** A new message to the chat's participant, in its thread, or to the room. */
    fun createMessage(): Message? {
        val c = chat
        if (c != null) {
            val message = Message(c.participant, Message.Type.chat)
            message.thread = c.threadID
            return message
        }
        return muc?.createMessage()
    }

    /** The address this conversation sends to: the chat's participant, or the room. */
    fun localJid(message: Message): String? = chat?.participant ?: muc?.room

    /** The sender of an incoming message: the bare JID in a chat, the occupant JID in a room. */
    fun remoteJid(message: Message): String? =
        if (chat != null) JidUtils.bareJid(message.from) else message.from

    /** The conversation id: the JID itself for a chat, the room JID for a group chat. */
    fun conversationId(jid: String?): String? = muc?.room ?: jid

    companion object {
        @JvmField
        val LOG = TaggedLogger(ChatTracker::class.java)
    }
}
