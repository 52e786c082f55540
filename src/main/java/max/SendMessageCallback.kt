/*
 * Forwards a message-send result to the owning runner's processor through notifyReceiver, with the
 * runner's intent and action. Both slots do the same thing; any other value does nothing.
 */
package max

class SendMessageCallback(val which: Int, val owner: ImIntentActionRunner) : ImSessionManager.ResultListener {

    object Slot {
        val SendMessage = 0
        val RespondViaMessage = 1
    }

    override fun onResult(result: ResultCode) {
        when (which) {
            Slot.SendMessage -> owner.processor.notifyReceiver(owner.intent, owner.action, result)
            Slot.RespondViaMessage -> owner.processor.notifyReceiver(owner.intent, owner.action, result)
        }
    }

}
