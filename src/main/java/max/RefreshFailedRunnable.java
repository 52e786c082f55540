package max;

import com.cysadex.meeting.frontend.ScheduledMeetingsListActivity;

/** On the UI thread after a failed refresh of the scheduled meetings: stops the list's spinner. */
public final class RefreshFailedRunnable implements Runnable {
    public final ScheduledMeetingsListActivity activity;

    public RefreshFailedRunnable(ScheduledMeetingsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
