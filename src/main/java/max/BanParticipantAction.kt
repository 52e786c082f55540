package max

/**
 * Once logged in, leaves the group chat conversationId, telling the room with a "left"
 * membership message (every tracked room is one where we are an owner). A room not tracked is
 * still marked left and reported as ERROR_NO_GROUP_CHAT.
 */
class BanParticipantAction(
    val session: ImSessionManager,
    val conversationId: String?,
    val callback: ImSessionManager.StatusListener
) : ImSessionManager.ResultListener {
    override fun onResult(resultCode: ResultCode) {
        if (!resultCode.isSuccess() || conversationId == null) {
            callback.onStatus(if (resultCode.isSuccess()) ResultCode.ERROR_NO_GROUP_CHAT else resultCode, conversationId)
            return
        }
        val manager = session.groupChatManager
        val tracked = manager.mucs.containsKey(conversationId)
        val left = manager.leaveRoom(conversationId, true)
        val result = when {
            left -> ResultCode.SUCCESS
            !tracked -> ResultCode.ERROR_NO_GROUP_CHAT
            else -> ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
        }
        callback.onStatus(result, conversationId)
    }
}
