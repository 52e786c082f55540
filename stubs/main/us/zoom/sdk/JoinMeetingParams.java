// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use. Either meetingNo (all digits) or vanityID (personal link) names the meeting.
package us.zoom.sdk;

public class JoinMeetingParams {
    public String meetingNo;
    public String vanityID;
    public String displayName;
    public String password;
}
