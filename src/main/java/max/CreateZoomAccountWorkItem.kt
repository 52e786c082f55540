package max

import org.json.JSONObject

/**
 * Signs the subscriber up for meetings (main work flag 2^30, which ZoomSdkManager.createAccount
 * asks for) and fetches the collaboration settings that show the new account; the settings update
 * (2^29) follows and hands the new account's token to the pending callback. A failure goes to the
 * manager's pending error callback.
 */
class CreateZoomAccountWorkItem(
    parameters: WorkItemParameters,
    private val command: SendZoomSignUpCommand
) : WorkItem(parameters, "CreateZoomAccountWorkItem", 1073741824L, 536870912L) {

    override fun doWork(): Long {
        command.data = JSONObject().put("Enabled", true)
        try {
            syncThread.store.postServiceIndications(listOf(command))
            syncThread.store.sendServiceIndications(
                listOf(account.subscriberInformation.subscriberCollaborationSettings))
        } catch (e: Exception) {
            requestManager.pendingErrorCallback?.onResult(MeetingErrorType.SERVER)
            requestManager.pendingErrorCallback = null
            throw e
        }
        return 0L
    }
}
