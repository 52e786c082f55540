package max

import org.json.JSONObject

/**
 * Sends the password change queued by a kick with flag 2^13 (main work flag 2^17) and tells the
 * kick's callback how it went.
 */
class ChangePasswordWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "ChangePasswordWorkItem", 131072L, 0L) {

    override fun doWork(): Long {
        val request = requestManager.getCallInfoValue()
        val command = syncThread.getWorkItems().sendNewPasswordOrEmailAddress
        val callback: SettingsCallbacks.SendCallback?
        synchronized(request) {
            command.data = JSONObject()
                .put("OldPassword", request.oldPassword)
                .put("Password", request.newPassword)
            callback = request.sendCallback
            request.type = null
        }
        try {
            syncThread.store.postServiceIndications(listOf(command))
        } catch (e: Exception) {
            callback?.onFailure(null)
            throw e
        }
        callback?.onSuccess()
        return 0L
    }
}
