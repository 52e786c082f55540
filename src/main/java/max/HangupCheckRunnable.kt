package max

import com.cysadex.call.frontend.InVideoCallActivity

/**
 * Posted by the video call screen: once run it is no longer pending, and if the active call has
 * gone or is disconnected (state 6) the video screen stops as the call has finished.
 */
class HangupCheckRunnable(private val activity: InVideoCallActivity) : Runnable {
    override fun run() {
        activity.pendingHangupCheck = null
        val call = activity.callManager.getCall(activity.activeCallId)
        if (call == null || call.state == 6) {
            InVideoCallActivity.log.info("Call ${activity.activeCallId} has ended")
            activity.stopVideo(true)
            activity.finish()
        }
    }
}
