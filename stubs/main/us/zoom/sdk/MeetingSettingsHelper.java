// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: meeting settings kept for the session.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    private boolean autoConnectVoIP;
    private boolean noUserJoinOrLeaveTip;

    MeetingSettingsHelper() {
    }

    public synchronized void setAutoConnectVoIPWhenJoinMeeting(boolean enabled) {
        autoConnectVoIP = enabled;
    }

    public synchronized void setNoUserJoinOrLeaveTipEnabled(boolean enabled) {
        noUserJoinOrLeaveTip = enabled;
    }
}
