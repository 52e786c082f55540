/*
 * Meeting-cancel callback for ScheduledMeetingsListActivity that moves both outcomes onto the UI
 * thread. Success reloads the list, and failure is logged and then handled by a
 * CancelFailureRunnable built with the error type.
 */
package max;

import com.cysadex.meeting.frontend.ScheduledMeetingsListActivity;

public class ScheduledMeetingCancelCallback implements MeetingController.Callback {
    public final ScheduledMeetingsListActivity activity;

    public ScheduledMeetingCancelCallback(ScheduledMeetingsListActivity scheduledMeetingsListActivity) {
        this.activity = scheduledMeetingsListActivity;
    }

    /** The cancelled meeting leaves the list: it is loaded again. */
    @Override
    public void onSuccess(MeetingInfo meeting) {
        this.activity.runOnUiThread(this.activity::refresh);
    }

    @Override
    public void onCancelMeetingFailed(MeetingErrorType meetingErrorType) {
        ScheduledMeetingsListActivity.LOG.errorAll("Failed to cancel meeting: ", meetingErrorType);
        // runOnUiThread runs at once when already on the UI thread and posts otherwise.
        this.activity.runOnUiThread(new CancelFailureRunnable(this, meetingErrorType));
    }
}
