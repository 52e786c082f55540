package max

import us.zoom.sdk.InMeetingService
import us.zoom.sdk.MeetingSettingsHelper
import us.zoom.sdk.ZoomSDK

/**
 * Holds the meeting SDK instance that ZoomSdkManager works with and hands out its services.
 */
class ZoomSdkWrapper(@JvmField val zoomSdk: ZoomSDK) {

    /** Null while the SDK has no meeting in progress to control. */
    fun getInMeetingService(): InMeetingService? = zoomSdk.inMeetingService

    fun getMeetingSettingsHelper(): MeetingSettingsHelper? = zoomSdk.meetingSettingsHelper
}
