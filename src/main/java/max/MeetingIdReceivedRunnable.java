package max;

import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;

/**
 * Runs on the UI thread once the newly scheduled meeting's ID has arrived: enables the invite
 * button and hands the ID to the contacts page, as onServiceConnected does for a known ID.
 */
public final class MeetingIdReceivedRunnable implements Runnable {

    private final InviteMeetingParticipantsActivity activity;

    public MeetingIdReceivedRunnable(InviteMeetingParticipantsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The ID may have been cleared again if the service disconnected in the meantime.
        if (activity.meetingId != null) {
            activity.inviteButton.setEnabled(true);
        }
        activity.enableInviteButton();
    }
}
