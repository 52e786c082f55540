// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use.
package us.zoom.sdk;

public interface MeetingServiceListener {
    /** Called on the main thread each time the meeting status changes. */
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
