package max

import android.content.Context
import android.content.Intent
import us.zoom.sdk.MeetingStatus

/**
 * Follows the meeting state broadcasts so call code knows whether the audio belongs to a meeting.
 * A meeting counts from when it starts connecting until it ends.
 */
class AudioControl {
    @Volatile
    var isInMeeting = false
        private set

    private val meetingStateReceiver = object : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE") {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getSerializableExtra("meeting state") as? MeetingStatus
            isInMeeting = state == MeetingStatus.MEETING_STATUS_CONNECTING || state == MeetingStatus.MEETING_STATUS_INMEETING
        }
    }

    init {
        meetingStateReceiver.register()
    }
}
