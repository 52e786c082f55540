// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use.
package us.zoom.sdk;

public class InMeetingService {
    private final InMeetingAudioController audioController;

    InMeetingService(ZoomSDK sdk) {
        audioController = new InMeetingAudioController(sdk);
    }

    public InMeetingAudioController getInMeetingAudioController() {
        return audioController;
    }
}
