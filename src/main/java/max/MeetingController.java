package max;

import java.util.ArrayList;

/**
 * The engine's meeting service as bound clients reach it through the service binder: schedule,
 * update, cancel and list meetings, start one, invite to the current one and dial a phone out
 * from it.
 */
public interface MeetingController {

    /** Result of scheduling, updating or cancelling a meeting. A caller implements what it needs. */
    interface Callback {
        default void onSuccess(MeetingInfo meeting) {
        }

        default void onFailure(MeetingErrorType error) {
        }

        default void onCancelMeetingFailed(MeetingErrorType error) {
        }
    }

    /** Result of loading the scheduled meetings. */
    interface MeetingListCallback {
        void onSuccess(ArrayList<MeetingInfo> meetings);

        void onFailure(MeetingErrorType error);
    }

    /** A pending meeting task that can still be called off. */
    interface ScheduledTask {
        void cancel();
    }

    /**
     * Uplifts the call with this ID and the contact at imAddress into a new meeting; the result
     * comes back through the callback. The returned task calls the attempt off.
     */
    ScheduledTask upliftToMeeting(String imAddress, int callId, CallbackListener callback);

    /** Creates an instant meeting; its ID and result come back through the listener. */
    void scheduleMeeting(CallbackListener listener);

    void scheduleMeeting(MeetingInfo meeting, Callback callback);

    void updateMeeting(MeetingInfo meeting, Callback callback);

    void cancelMeeting(String meetingId);

    void cancelMeeting(String meetingId, Callback callback);

    void loadMeetings(MeetingListCallback callback);

    /** The loaded scheduled meeting with this ID, or null. */
    MeetingInfo getScheduledMeeting(String meetingId);

    void startMeeting(String meetingId);

    void invite(String meetingId, ArrayList<ImRecipient> recipients);

    boolean isInMeeting();

    boolean isInMeeting(String meetingId);

    boolean isMeetingActive(String meetingId);

    boolean isMeetingInProgress();

    /** Whether the cellular call in progress is the meeting's own call. */
    boolean isInMeetingCall();

    /** The ID of the current meeting, or null. */
    String getMeetingId();

    boolean isCurrentMeetingLocked();

    void setCurrentMeetingLockedState(boolean locked);

    void dialOut(String meetingId, ImRecipient recipient);

    void cancelDialOut(String meetingId);

    /** The phone being dialled out to from this meeting, or null. */
    DialOutTarget getDialOutTarget(String meetingId);
}
