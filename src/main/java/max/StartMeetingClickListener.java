package max;

import android.view.View;

import com.cysadex.meeting.frontend.ScheduledMeetingsListActivity;

/** A scheduled meeting row's start button: joins the meeting now bound to the row. */
public final class StartMeetingClickListener implements View.OnClickListener {
    public final ScheduledMeetingsListActivity.MeetingViewHolder holder;

    public StartMeetingClickListener(ScheduledMeetingsListActivity.MeetingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ScheduledMeetingsListActivity.LOG.logUser("Clicked 'Start Meeting'");
        // The row was inflated with the activity's layout inflater, so its context is the activity.
        ((ScheduledMeetingsListActivity) view.getContext()).joinMeeting(holder.meeting.getId());
    }
}
