// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the type MeetingService.removeDialOutListener takes. No caller invokes a
// callback on it, so it declares none.
package us.zoom.sdk;

public interface DialOutStatusListener {
}
