// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use.
package us.zoom.sdk;

public class InMeetingService {
    private final InMeetingAudioController audioController;
    private boolean locked;

    InMeetingService(ZoomSDK sdk) {
        audioController = new InMeetingAudioController(sdk);
    }

    public InMeetingAudioController getInMeetingAudioController() {
        return audioController;
    }

    /** Whether the current meeting lets no one else join. */
    public synchronized boolean isMeetingLocked() {
        return locked;
    }

    public synchronized void lockMeeting(boolean lock) {
        locked = lock;
    }
}
