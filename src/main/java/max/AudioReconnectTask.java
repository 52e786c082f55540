package max;

/**
 * Posted by MeetingSession.reconnectAudioAfterDelay when a meeting is joined while a phone call is
 * active. Once the delay has passed, a meeting that is still joined has its audio taken down and up
 * again through the meeting service, so the audio comes back after the call.
 */
public final class AudioReconnectTask implements Runnable {
    private final MeetingSession meeting;
    private final int delayInMillis;

    public AudioReconnectTask(MeetingSession meeting, int delayInMillis) {
        this.meeting = meeting;
        this.delayInMillis = delayInMillis;
    }

    @Override
    public void run() {
        if (meeting.state != MeetingSession.MeetingState.JOINED) {
            MeetingSession.LOG.info("Not reconnecting audio, meeting no longer joined: " + meeting);
            return;
        }
        MeetingSession.LOG.info("Reconnecting audio " + delayInMillis + "ms after join: " + meeting);
        meeting.meetingService.pauseCurrentMeeting();
        meeting.meetingService.resumeCurrentMeeting();
    }
}
