package max

import org.jivesoftware.smack.XMPPException

/**
 * Once logged in, changes the subject of the group chat conversationId. The room's subject
 * listener records the change when the server echoes it. The callback gets the outcome and the
 * conversation id.
 */
class SetGroupChatSubjectAction(
    val session: ImSessionManager,
    val conversationId: String?,
    val subject: String?,
    val callback: ImSessionManager.StatusListener
) : ImSessionManager.ResultListener {
    override fun onResult(resultCode: ResultCode) {
        if (!resultCode.isSuccess()) {
            callback.onStatus(resultCode, conversationId)
            return
        }
        val muc = session.groupChatManager.mucs[conversationId]
        if (muc == null) {
            GroupChatManager.LOGGER.warn("Set subject: no MUC for $conversationId")
            callback.onStatus(ResultCode.ERROR_NO_GROUP_CHAT, conversationId)
            return
        }
        try {
            muc.changeSubject(subject)
            callback.onStatus(ResultCode.SUCCESS, conversationId)
        } catch (e: XMPPException) {
            GroupChatManager.LOGGER.errorWithStack("Failed to set subject: ", e)
            callback.onStatus(ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER, conversationId)
        }
    }
}
