// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the dial-out statuses MeetingService reports.
package us.zoom.sdk;

public interface DialOutStatus {
    int DIALOUT_STATUS_UNKNOWN = 0;
    int DIALOUT_STATUS_CALLING = 1;
    int DIALOUT_STATUS_RINGING = 2;
    int DIALOUT_STATUS_ACCEPTED = 3;
    int DIALOUT_STATUS_BUSY = 4;
    int DIALOUT_STATUS_NOT_AVAILABLE = 5;
    int DIALOUT_STATUS_USER_HANGUP = 6;
    int DIALOUT_STATUS_OTHER_FAIL = 7;
    int DIALOUT_STATUS_JOIN_SUC = 8;
    int DIALOUT_STATUS_TIMEOUT = 9;
    int DIALOUT_STATUS_ZOOM_START_CANCEL_CALL = 10;
    int DIALOUT_STATUS_ZOOM_CALL_CANCELED = 11;
    int DIALOUT_STATUS_ZOOM_CANCEL_CALL_FAIL = 12;
    int DIALOUT_STATUS_NO_ANSWER = 13;
}
