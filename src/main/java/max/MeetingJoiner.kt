package max

import android.app.Activity

/**
 * Hands a join request to the bound meeting service. Without a service nothing can be joined, so
 * the error is shown instead of running the request.
 */
class MeetingJoiner {

    fun join(activity: Activity, meetingService: MeetingController?, joinRequest: Runnable) {
        if (meetingService == null) {
            MeetingErrorType.MEETING_PROCESSOR_IS_NULL.showError(activity)
            return
        }
        joinRequest.run()
    }

    companion object {
        @JvmStatic
        val instance = MeetingJoiner()
    }
}
