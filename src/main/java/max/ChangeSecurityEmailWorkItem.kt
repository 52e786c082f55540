package max

import org.json.JSONObject

/**
 * Sends the security email change queued by a kick with flag 2^27 (main work flag 2^31) and tells
 * the kick's callback how it went.
 */
class ChangeSecurityEmailWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "ChangeSecurityEmailWorkItem", 0x80000000L, 0L) {

    override fun doWork(): Long {
        val request = requestManager.getSecurityInfoValue()
        val command = syncThread.getWorkItems().sendNewPasswordOrEmailAddress
        val callback: SettingsCallbacks.SendCallback?
        synchronized(request) {
            val data = JSONObject()
                .put("SecurityAddress", request.securityEmail)
                .put("AllowEmailLogin", request.allowEmailLogin)
            // The password goes only to servers that take it; it is empty otherwise.
            if (request.password.isNotEmpty()) {
                data.put("OldPassword", request.password)
            }
            command.data = data
            callback = request.sendCallback
            request.setCallback(null)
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
