package max

import org.json.JSONObject

/**
 * Sends the outgoing caller ID change queued by a kick with flag 2^33 (main work flag 2^37) and
 * tells the kick's callback how it went.
 */
class ChangeOutgoingCallerIdWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "ChangeOutgoingCallerIdWorkItem", 137438953472L, 0L) {

    override fun doWork(): Long {
        val request = requestManager.settingsUpdateValue
        val command = syncThread.getWorkItems().sendMsphSubscriberBaseInformation
        val callback: SettingsCallbacks.SendCallback?
        synchronized(request) {
            val option = request.outgoingCallerId ?: return 0L
            log.info("Change outgoing caller id to $option")
            command.data = JSONObject().put("OutgoingCallerId", option.optionValue)
            callback = request.sendCallback
            request.setCallback(null)
        }
        try {
            syncThread.store.postServiceIndications(listOf(command))
        } catch (e: Exception) {
            callback?.onFailure(null)
            throw e
        } finally {
            command.data = JSONObject()
        }
        callback?.onSuccess()
        return 0L
    }
}
