/*
 * Turns meeting status changes from the meeting SDK into session state, audio routing and results
 * for the caller. Joining sets connected, marks the session joined, ends or keeps phone calls and
 * starts an audio context. An idle status after joining ends audio and reports a disconnect. A
 * failure, or an idle status before joining, logs the error codes, reports success or SDK failure
 * and destroys the session. On every idle status, app tasks with no top activity are first
 * finished and removed.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;

public final class MeetingStatusListener implements MeetingServiceListener {

    /**
     * True from an in-meeting status until the next idle or failed status; it decides whether idle
     * means a disconnect or a join that never completed.
     */
    public boolean connected;

    public final ActionListener callback;
    public final MeetingSession meeting;

    public MeetingStatusListener(MeetingSession meeting, ActionListener callback) {
        this.meeting = meeting;
        this.callback = callback;
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        // Default result passed to the callback; only the error-code branch replaces it with
        // SDK_FAILURE.
        ActionListener.Result result = ActionListener.Result.SUCCESS;
        MeetingSession.LOG.info("Meeting " + meeting + " status changed: " + meetingStatus);
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {

            Context context = meeting.context;
            ActivityManager activityManager = context.getSystemService(ActivityManager.class);
            List<ActivityManager.AppTask> activeTasks = activityManager.getAppTasks();
            List<String> preCullNames = new ArrayList<>(activeTasks.size());
            for (ActivityManager.AppTask it : activeTasks) {
                ComponentName topActivity = it.getTaskInfo().topActivity;
                preCullNames.add(topActivity != null ? topActivity.getClassName() : null);
            }
            // The task summary is built but not logged.
            new StringBuilder("Active tasks pre cull - ").append(preCullNames).toString();

            // Tasks whose top activity is null are finished and removed, and the list is then
            // fetched again so the second summary reflects the removal.
            for (ActivityManager.AppTask it : activeTasks) {
                if (it.getTaskInfo().topActivity == null) {
                    it.finishAndRemoveTask();
                }
            }
            activeTasks = activityManager.getAppTasks();
            List<String> postCullNames = new ArrayList<>(activeTasks.size());
            for (ActivityManager.AppTask it : activeTasks) {
                ComponentName topActivity = it.getTaskInfo().topActivity;
                postCullNames.add(topActivity != null ? topActivity.getClassName() : null);
            }
            new StringBuilder("Active tasks post cull - ").append(postCullNames).toString();
        }

        AudioRouteManager audioRouteManager = meeting.context.getAudioRouteManager();
        if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {
            // Speaker is the starting route unless a call is active, in which case Bluetooth is
            // chosen below.
            AudioRoute startingRoute = AudioRoute.SPEAKER;
            connected = true;
            meeting.setState(MeetingSession.MeetingState.JOINED);
            meeting.noOp();
            MeetingSession.LOG.info("Meeting: " + meeting + " connected");

            CallTracker calls = meeting.context.getCallTracker();
            // A null tracker counts as zero calls, so the whole block is skipped.
            if ((calls != null ? calls.getCallCount() : 0) > 0) {
                // With noVideo set, the existing call is left connected and only logged; otherwise
                // every call is hung up.
                if (!meeting.noVideo) {
                    MeetingSession.LOG.info("Ending any calls which are not part of the meeting");
                    if (calls != null) {
                        calls.hangupAllCalls();
                    }
                } else {
                    MeetingSession.LOG.info("Uplifted call is still connected when meeting joined.");
                }
                // In both cases audio reconnect is scheduled after 1000 ms and speakerphone is
                // turned off.
                MeetingSession.reconnectAudioAfterDelay(meeting, 1000);
                ZoomSdkManager.Companion.getInstance().setSpeakerphone(false);
                startingRoute = AudioRoute.BLUETOOTH;
            }

            if (audioRouteManager != null) {
                audioRouteManager.beginAudioContext(startingRoute);
            }
            if (callback != null) {
                callback.onResult(result);
            }
        } else if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE && connected) {
            if (audioRouteManager != null) {
                audioRouteManager.endAudioContext();
            }
            meeting.onDisconnected();
            connected = false;
        } else if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED ||
                meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            String action = meetingStatus == MeetingStatus.MEETING_STATUS_FAILED
                    ? "Failed to connect to" : "Disconnected from";
            MeetingSession.LOG.error(action + " meeting: " + meeting + " due to: " + "error: " + errorCode
                    + " internal error: " + internalErrorCode);
            // Error codes 0 and 21 reach the callback as SUCCESS; any other code sends an
            // analytics event carrying that code and reports SDK_FAILURE.
            if (errorCode == 0 || errorCode == 21) {
                if (callback != null) {
                    callback.onResult(result);
                }
            } else {
                ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null))
                        .sendEventWithParam("User Failed to Join Meeting", "err", errorCode);
                if (callback != null) {
                    callback.onResult(ActionListener.Result.SDK_FAILURE);
                }
            }
            // The audio context is ended only if one was begun, and that happens only after a
            // join.
            if (connected && audioRouteManager != null) {
                audioRouteManager.endAudioContext();
            }
            // The session is destroyed after the callback has run, on every failure and on every
            // idle status before joining.
            meeting.destroy();
            connected = false;
        }
    }
}
