/*
 * Passes the outcome of a group-chat operation back to its ImIntentActionRunner. Every slot makes
 * the same ImIntentHandler.sendCopyResult call, carrying the runner's processor, intent and action
 * plus the status code and error text.
 */
package max

class ChatOperationCallback(private val which: Int, private val owner: ImIntentActionRunner) : ImSessionManager.StatusListener {

    override fun onStatus(code: ResultCode, error: String?) {
        // A `which` value outside 0 to 3 matches no branch, so no result is sent.
        when (which) {
            ChatOperationCallback.Slot.CreateChat -> ImIntentHandler.sendCopyResult(owner.processor, owner.intent, owner.action, code, error)
            ChatOperationCallback.Slot.SetSubject -> ImIntentHandler.sendCopyResult(owner.processor, owner.intent, owner.action, code, error)
            ChatOperationCallback.Slot.InviteParticipants -> ImIntentHandler.sendCopyResult(owner.processor, owner.intent, owner.action, code, error)
            ChatOperationCallback.Slot.LeaveChat -> ImIntentHandler.sendCopyResult(owner.processor, owner.intent, owner.action, code, error)
        }
    }

    object Slot {

        val CreateChat = 0

        val SetSubject = 1

        val InviteParticipants = 2

        val LeaveChat = 3
    }
}
