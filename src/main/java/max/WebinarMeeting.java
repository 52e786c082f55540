/*
 * Meeting session for a webinar that adds its token to the join options built by the base session
 * and sets the flags for no phone dial-in, no dial-out and no audio disconnect.
 */
package max;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;

public final class WebinarMeeting extends MeetingSession {
    public final String webinarToken;

    public WebinarMeeting(AppContext context, MeetingService meetingService,
                          MeetingManager meetingProcessor, String id, String meetingNumber, String webinarToken, String subscriberNumber) {
        super(context, meetingService, meetingProcessor, id, meetingNumber, false, subscriberNumber);
        this.webinarToken = webinarToken;
    }

    @Override
    public JoinMeetingOptions buildJoinOptions() {
        // Starts from the base options, so only these four fields differ from an ordinary
        // meeting's join.
        JoinMeetingOptions options = super.buildJoinOptions();
        options.webinar_token = this.webinarToken;
        options.no_dial_in_via_phone = true;
        options.no_dial_out_to_phone = true;
        options.no_disconnect_audio = true;
        return options;
    }
}
