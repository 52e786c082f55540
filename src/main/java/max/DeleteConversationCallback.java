package max;

/**
 * Deleting a group chat conversation leaves its room once the session is logged in; the room is
 * told with a "left" membership message.
 */
public final class DeleteConversationCallback implements ImSessionManager.ResultListener {
    public final ImSessionManager session;
    public final String conversationId;

    public DeleteConversationCallback(ImSessionManager session, String conversationId) {
        this.session = session;
        this.conversationId = conversationId;
    }

    @Override
    public void onResult(ResultCode resultCode) {
        if (resultCode.isSuccess()) {
            session.getGroupChatManager().leaveRoom(conversationId, true);
        } else {
            GroupChatManager.LOGGER.warn("Not logged in, room " + conversationId + " not left: " + resultCode);
        }
    }
}
