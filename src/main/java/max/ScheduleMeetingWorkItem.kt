package max

/**
 * Fetches the subscriber's scheduled meeting (main work flag 2^28) and tells the request's
 * callback: onError carries the meeting's id on success, onComplete the error on failure.
 */
class ScheduleMeetingWorkItem(
    parameters: WorkItemParameters,
    private val command: SubscriberCollaborationMeetingCommand
) : WorkItem(parameters, "ScheduleMeetingWorkItem", 268435456L, 0L) {

    override fun doWork(): Long {
        val request = requestManager.scheduleMeetingValue
        val callback: CallbackListener?
        synchronized(request) {
            callback = request.callback
            request.callback = null
        }
        try {
            syncThread.store.sendServiceIndications(listOf(command))
        } catch (e: Exception) {
            callback?.onComplete(MeetingErrorType.SCHEDULE_MEETING_ERROR)
            throw e
        }
        val meeting = command.data
        if (meeting == null) {
            callback?.onComplete(MeetingErrorType.SCHEDULE_MEETING_ERROR)
        } else {
            callback?.onError(meeting.optString("Id"))
        }
        return 0L
    }
}
