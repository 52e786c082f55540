package max;

import android.os.Handler;
import android.os.Looper;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;

/**
 * Waits for the current meeting to end, then logs out the way CallLogoutManager does after a
 * call: the logout notification is posted 1.5 s later on the main thread. It removes itself and
 * clears CallLogoutManager.meetingListener, so a new logout can attach another listener.
 */
public final class ZoomLogoutListener implements MeetingServiceListener {
    public final CallLogoutManager logoutManager;
    public final AppContext context;
    public final LogoutReason logoutReason;
    public final MeetingService meetingService;

    public ZoomLogoutListener(CallLogoutManager logoutManager, AppContext context, LogoutReason logoutReason,
                              MeetingService meetingService) {
        this.logoutManager = logoutManager;
        this.context = context;
        this.logoutReason = logoutReason;
        this.meetingService = meetingService;
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            CallLogoutManager.logger.info("Meeting finished, logout");
            new Handler(Looper.getMainLooper()).postDelayed(
                    new LogoutNotifier(logoutManager, logoutReason, context), 1500L);
            meetingService.removeListener(this);
            CallLogoutManager.meetingListener = null;
        }
    }
}
