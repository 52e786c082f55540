package max

import android.content.Context
import org.jivesoftware.smack.Chat
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smackx.muc.MultiUserChat

/**
 * Holds what sending a chat message needs: the context for row updates, the session callbacks and
 * the packet id prefix. A sent packet's id is packetIdPrefix plus the message row id.
 */
class MessageSender(val context: Context, val callbacks: Callbacks) {
    /** Random per instance, as Smack builds its own packet ids. */
    val packetIdPrefix: String = StringUtils.randomString(5) + "-"

    interface Callbacks {
        fun getMultiUserChat(conversationId: String): MultiUserChat?
        fun openChat(jid: String): Chat?
        fun trackPacket(packetID: String)
        fun isStreamManagementEnabled(): Boolean
        fun onSendFailed(e: Exception)
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(MessageSender::class.java)
    }
}
