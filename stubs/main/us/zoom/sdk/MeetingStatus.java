// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the statuses MeetingService reports to its listeners. An enum, so it goes
// into the "meeting state" broadcast extra as a Serializable.
package us.zoom.sdk;

public enum MeetingStatus {
    MEETING_STATUS_IDLE,
    MEETING_STATUS_CONNECTING,
    MEETING_STATUS_IN_WAITING_ROOM,
    MEETING_STATUS_INMEETING,
    MEETING_STATUS_FAILED
}
