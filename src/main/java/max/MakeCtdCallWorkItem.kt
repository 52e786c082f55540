package max

/**
 * Makes the click-to-dial call queued by a kick with flag 2^8 (main work flag 2^15): the server
 * calls the source number c, then connects it to the target number d. The call's id goes into e.
 */
class MakeCtdCallWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "MakeCTDCallWorkItem", 32768L, 0L) {

    override fun doWork(): Long {
        val request = requestManager.callProfileValue
        val source: String?
        val target: String?
        val callback: SettingsCallbacks.SendCallback?
        synchronized(request) {
            source = request.c
            target = request.d
            callback = request.sendCallback
            request.setCallback(null)
        }
        if (source == null || target == null) {
            return 0L
        }
        val callId = try {
            syncThread.store.makeCall(source, target)
        } catch (e: Exception) {
            callback?.onFailure(null)
            throw e
        }
        synchronized(request) {
            request.e = callId
            request.b = true
        }
        callback?.onSuccess()
        return 0L
    }
}
