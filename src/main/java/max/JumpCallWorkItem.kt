package max

/**
 * Moves the call of the pending call jump (kick flag 2^17, main work flag 2^20) to the jump's
 * number and tells the jump's callback how it went.
 */
class JumpCallWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "JumpCallWorkItem", 1048576L, 0L) {

    override fun doWork(): Long {
        val (data, callback) = requestManager.takeCallJump() ?: return 0L
        val result = try {
            syncThread.store.singleStepTransfer(data.number, data.callId, null)
        } catch (e: Exception) {
            callback?.onFailure(JumpResult.FAILED)
            throw e
        }
        if (result == JumpResult.SUCCESS) {
            callback?.onSuccess()
        } else {
            callback?.onFailure(result)
        }
        return 0L
    }
}
