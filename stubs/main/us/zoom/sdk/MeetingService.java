// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use. It keeps the current meeting (its number or personal link, its status and
// whether it is paused) and reports status changes to the registered listeners on the main thread,
// as the SDK does: an accepted join goes CONNECTING, then INMEETING.
package us.zoom.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeetingService {
    private static final String TAG = "MeetingService";

    /** Join request accepted. */
    static final int RESULT_OK = 0;
    /** No meeting number or personal link, or a meeting number that is not all digits. */
    static final int RESULT_INVALID_MEETING_NUMBER = 1;
    /** No network to reach the meeting over. */
    static final int RESULT_NETWORK_UNAVAILABLE = 3;

    private final ZoomSDK sdk;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private final Set<DialOutStatusListener> dialOutListeners = new HashSet<>();

    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private String currentMeeting;
    private String displayName;
    private boolean paused;
    private String dialOutNumber;

    MeetingService(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    public void addListener(MeetingServiceListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MeetingServiceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addDialOutListener(DialOutStatusListener listener) {
        synchronized (dialOutListeners) {
            dialOutListeners.add(listener);
        }
    }

    public void removeDialOutListener(DialOutStatusListener listener) {
        synchronized (dialOutListeners) {
            dialOutListeners.remove(listener);
        }
    }

    /**
     * Returns 0 when the request is accepted; the listeners then hear CONNECTING and INMEETING.
     * Any other value is an error code and nothing is reported to the listeners.
     */
    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        String meetingNo = params == null ? null : params.meetingNo;
        String vanityId = params == null ? null : params.vanityID;
        String meeting;
        if (meetingNo != null && !meetingNo.isEmpty()) {
            if (!meetingNo.matches("[0-9]+")) {
                return RESULT_INVALID_MEETING_NUMBER;
            }
            meeting = meetingNo;
        } else if (vanityId != null && !vanityId.isEmpty()) {
            meeting = vanityId;
        } else {
            return RESULT_INVALID_MEETING_NUMBER;
        }

        if (context != null) {
            Context appContext = context.getApplicationContext();
            sdk.setAppContext(appContext != null ? appContext : context);
            ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
            if (connectivity != null) {
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    return RESULT_NETWORK_UNAVAILABLE;
                }
            }
        }

        Log.i(TAG, "Joining meeting " + meeting + (options != null && options.no_video ? " without video" : ""));
        synchronized (this) {
            currentMeeting = meeting;
            displayName = params.displayName;
            paused = false;
        }
        postStatus(meeting, MeetingStatus.MEETING_STATUS_CONNECTING);
        postStatus(meeting, MeetingStatus.MEETING_STATUS_INMEETING);
        return RESULT_OK;
    }

    /**
     * Leaves the current meeting (ending it for everyone when end is true); the listeners then hear
     * IDLE. Nothing happens when no meeting is in progress.
     */
    public void leaveCurrentMeeting(boolean end) {
        String meeting;
        synchronized (this) {
            meeting = currentMeeting;
            if (meeting == null || status == MeetingStatus.MEETING_STATUS_IDLE) {
                return;
            }
            paused = false;
            dialOutNumber = null;
        }
        Log.i(TAG, (end ? "Ending meeting " : "Leaving meeting ") + meeting);
        postStatus(meeting, MeetingStatus.MEETING_STATUS_IDLE);
    }

    /**
     * Calls the phone number into the meeting in progress: the listeners hear CALLING, then
     * RINGING; the phone rings until the call is cancelled (there are no real phones). False when
     * no meeting is in progress, the number is empty or a dial-out is already ringing.
     */
    public boolean dialOutUser(String number, String userName, boolean isCallMe) {
        synchronized (this) {
            if (status != MeetingStatus.MEETING_STATUS_INMEETING || number == null || number.isEmpty()
                    || dialOutNumber != null) {
                return false;
            }
            dialOutNumber = number;
        }
        Log.i(TAG, "Dialling out to " + number + " as " + userName);
        postDialOutStatus(DialOutStatus.DIALOUT_STATUS_CALLING);
        postDialOutStatus(DialOutStatus.DIALOUT_STATUS_RINGING);
        return true;
    }

    /**
     * The phone dialled out to answers (a test plays it, as there are no real phones): ACCEPTED,
     * then JOIN_SUC, and the phone is in the meeting. False when no dial-out rings.
     */
    public boolean answerDialOut() {
        synchronized (this) {
            if (dialOutNumber == null) {
                return false;
            }
            dialOutNumber = null;
        }
        postDialOutStatus(DialOutStatus.DIALOUT_STATUS_ACCEPTED);
        postDialOutStatus(DialOutStatus.DIALOUT_STATUS_JOIN_SUC);
        return true;
    }

    /** Cancels the ringing dial-out: START_CANCEL_CALL, then CALL_CANCELED. False when none rings. */
    public boolean cancelDialOut(boolean isCallMe) {
        synchronized (this) {
            if (dialOutNumber == null) {
                return false;
            }
            dialOutNumber = null;
        }
        postDialOutStatus(DialOutStatus.DIALOUT_STATUS_ZOOM_START_CANCEL_CALL);
        postDialOutStatus(DialOutStatus.DIALOUT_STATUS_ZOOM_CALL_CANCELED);
        return true;
    }

    public synchronized boolean isDialOutInProgress() {
        return dialOutNumber != null;
    }

    private void postDialOutStatus(final int dialOutStatus) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DialOutStatusListener> current;
                synchronized (dialOutListeners) {
                    current = new ArrayList<>(dialOutListeners);
                }
                for (DialOutStatusListener listener : current) {
                    listener.onDialOutStatusChanged(dialOutStatus);
                }
            }
        });
    }

    /** Pauses the current meeting; nothing happens when no meeting is in progress. */
    public synchronized void pauseCurrentMeeting() {
        if (status == MeetingStatus.MEETING_STATUS_INMEETING) {
            paused = true;
        }
    }

    public synchronized void resumeCurrentMeeting() {
        paused = false;
    }

    public synchronized MeetingStatus getMeetingStatus() {
        return status;
    }

    /** The number or personal link of the meeting joined last. */
    public synchronized String getCurrentRtcMeetingNumber() {
        return currentMeeting;
    }

    /** The name the user joined the current meeting under. */
    public synchronized String getMyDisplayName() {
        return displayName;
    }

    /** Whether the meeting screen is in the background (paused), not shown. */
    public synchronized boolean isMeetingPaused() {
        return paused;
    }

    /** Reports the status on the main thread, unless another meeting was joined meanwhile. */
    private void postStatus(final String meeting, final MeetingStatus newStatus) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MeetingService.this) {
                    if (!meeting.equals(currentMeeting)) {
                        return;
                    }
                    status = newStatus;
                }
                List<MeetingServiceListener> current;
                synchronized (listeners) {
                    current = new ArrayList<>(listeners);
                }
                // Listeners may remove themselves while being told, so a copy is walked.
                for (MeetingServiceListener listener : current) {
                    listener.onMeetingStatusChanged(newStatus, 0, 0);
                }
            }
        });
    }
}
