package max

import org.jivesoftware.smackx.muc.MultiUserChat

/**
 * Once logged in, invites every jid in participants to the room (see GroupChatManager.inviteUser).
 * The callback gets the outcome and the room's id.
 */
class InviteParticipantsAction(
    val session: ImSessionManager,
    val muc: MultiUserChat,
    val participants: Array<String>?,
    val callback: ImSessionManager.StatusListener
) : ImSessionManager.ResultListener {
    override fun onResult(resultCode: ResultCode) {
        if (resultCode.isSuccess()) {
            val manager = session.groupChatManager
            for (jid in participants ?: emptyArray()) {
                manager.inviteUser(muc, jid)
            }
        }
        callback.onStatus(resultCode, muc.room)
    }
}
