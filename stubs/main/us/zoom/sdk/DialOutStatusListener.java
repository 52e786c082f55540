// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the listener MeetingService tells of a dial-out's progress.
package us.zoom.sdk;

public interface DialOutStatusListener {
    /** status is one of DialOutStatus. */
    void onDialOutStatusChanged(int status);
}
