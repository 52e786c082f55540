package max;

/** On the UI thread after a failed cancel: stops the list's spinner and shows the error. */
public final class CancelFailureRunnable implements Runnable {
    public final ScheduledMeetingCancelCallback callback;
    public final MeetingErrorType error;

    public CancelFailureRunnable(ScheduledMeetingCancelCallback callback, MeetingErrorType error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.activity.swipeRefreshLayout.setRefreshing(false);
        error.showError(callback.activity);
    }
}
