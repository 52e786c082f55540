// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the switches a join request carries.
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_invite;
    public boolean no_driving_mode;
    public boolean no_meeting_end_message;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_video;
    public boolean no_audio;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public boolean no_disconnect_audio;
    public String webinar_token;
}
