package max

import java.util.UUID
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smackx.Form
import org.jivesoftware.smackx.muc.MultiUserChat

/**
 * Once logged in, creates a new group chat room ("chatroom-" + random id on the server's first
 * MUC service) as an instant room, sets its subject and tracks it like a joined room. The callback
 * gets the outcome and the new room's id.
 */
class CreateGroupChatAction(
    val session: ImSessionManager,
    val subject: String?,
    val callback: ImSessionManager.StatusListener
) : ImSessionManager.ResultListener {
    override fun onResult(resultCode: ResultCode) {
        if (!resultCode.isSuccess()) {
            callback.onStatus(resultCode, null)
            return
        }
        val manager = session.groupChatManager
        val connection = manager.connection
        var roomJid: String? = null
        try {
            val service = MultiUserChat.getServiceNames(connection).firstOrNull()
            if (service == null) {
                GroupChatManager.LOGGER.warn("No MUC service on the server")
                callback.onStatus(ResultCode.ERROR_NO_SERVICE, null)
                return
            }
            roomJid = "chatroom-" + UUID.randomUUID().toString() + "@" + service
            val muc = MultiUserChat(connection, roomJid)
            // The nickname is the full JID, as in GroupChatManager.joinRoom. Joining the new name
            // makes the room (MultiUserChat.create would also want the server's "created" status
            // as the only one in its answer, which servers that add the self-presence one fail).
            muc.join(connection.user)
            // An empty submitted form accepts the default configuration (instant room).
            muc.sendConfigurationForm(Form(Form.TYPE_SUBMIT))
            manager.trackMuc(muc, true, subject, true)
            manager.addListeners(muc)
            if (subject != null) {
                muc.changeSubject(subject)
            }
            manager.setRoomStatus(roomJid, 1)
            callback.onStatus(ResultCode.SUCCESS, roomJid)
        } catch (e: XMPPException) {
            GroupChatManager.LOGGER.errorWithStack("Failed to create group chat: ", e)
            callback.onStatus(ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER, roomJid)
        }
    }
}
