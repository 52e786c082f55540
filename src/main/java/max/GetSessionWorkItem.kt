package max

/**
 * Checks that the server session still works by fetching the login indications, for a kick with
 * flag 2^23 (main work flag 2^5), and tells the kick's callback how it went.
 */
class GetSessionWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "GetSessionWorkItem", 32L, 0L) {

    override fun doWork(): Long {
        val checker = requestManager.sessionChecker
        val callback: SettingsCallbacks.SendCallback?
        synchronized(checker) {
            callback = checker.callback
            checker.setCallback(null)
        }
        try {
            syncThread.store.sendServiceIndications(syncThread.loginWorkItems)
        } catch (e: Exception) {
            callback?.onFailure(null)
            throw e
        }
        callback?.onSuccess()
        return 0L
    }
}
