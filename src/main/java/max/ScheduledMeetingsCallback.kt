package max

import android.content.Intent
import com.cysadex.meeting.frontend.ScheduledMeetingsListActivity

/** Opens the scheduled meetings list with the loaded meetings, or shows why they could not be loaded. */
class ScheduledMeetingsCallback(private val controller: MeetingInviteHelper) : MeetingController.MeetingListCallback {

    override fun onSuccess(meetings: ArrayList<MeetingInfo>) {
        val intent = Intent(controller.activity, ScheduledMeetingsListActivity::class.java)
        intent.putParcelableArrayListExtra("scheduled meetings", meetings)
        controller.activity.startActivity(intent)
    }

    override fun onFailure(error: MeetingErrorType) {
        error.showError(controller.activity)
    }
}
