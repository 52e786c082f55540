package max

import us.zoom.sdk.InMeetingService
import us.zoom.sdk.MeetingSettingsHelper
import us.zoom.sdk.ZoomSDK

/** Holds the meeting SDK instance and hands out its services. */
class ZoomSdkWrapper(@JvmField val zoomSdk: ZoomSDK) {

    fun getInMeetingService(): InMeetingService? = zoomSdk.inMeetingService

    fun getMeetingSettingsHelper(): MeetingSettingsHelper? = zoomSdk.meetingSettingsHelper
}
