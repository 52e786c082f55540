package max

/**
 * Uploads the avatar queued by a kick with flag 2^28 (main work flag 2^7) and tells the kick's
 * callback how it went.
 */
class ChangeAvatarWorkItem(
    parameters: WorkItemParameters,
    private val command: AvatarUploadItem,
    private val request: AvatarUploadRequest
) : WorkItem(parameters, "ChangeAvatarWorkItem", 128L, 0L) {

    override fun doWork(): Long {
        val callback: SettingsCallbacks.SendCallback?
        synchronized(request) {
            command.imageData = request.avatar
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
