package max;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cysadex.meeting.frontend.MeetingInvitationActivity;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MessageEventManager;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kotlin.Pair;

import us.zoom.sdk.DialOutStatusListener;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

/**
 * Keeps the meetings the user is invited to, hosts or joins, keyed by meeting id, over the meeting
 * SDK services. It listens to the SDK's status changes and broadcasts them, together with whether
 * a meeting invitation is waiting for an answer. Bound screens reach it as the service's
 * MeetingController.
 */
public final class MeetingManager implements MeetingServiceListener, PreMeetingServiceListener, MeetingController, DialOutStatusListener {
    public static final TaggedLogger LOG = new TaggedLogger(MeetingManager.class);

    /** Every meeting known to the app, by id. Sessions remove themselves in destroy(). */
    public static final Map<String, MeetingSession> meetingsById = new HashMap<>();

    public final AppContext context;
    public final MeetingService meetingService;
    public final InMeetingService inMeetingService;
    public final MailboxManager mailboxManager;

    /** The last status the SDK reported. */
    public MeetingStatus meetingStatus = MeetingStatus.MEETING_STATUS_IDLE;

    /** The id of the meeting being joined or in progress; null when there is none. */
    public String currentMeetingId;

    /** The SDK's service for scheduled meetings, and the requests waiting for its answers. */
    public final PreMeetingService preMeetingService = ZoomSDK.getInstance().getPreMeetingService();
    private final ArrayDeque<Callback> scheduleCallbacks = new ArrayDeque<>();
    private final ArrayDeque<Pair<MeetingInfo, Callback>> cancelCallbacks = new ArrayDeque<>();
    private final ArrayDeque<MeetingListCallback> listCallbacks = new ArrayDeque<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /** The scheduled meetings as last listed, by meeting number. */
    public final Map<String, MeetingInfo> scheduledMeetings = new HashMap<>();

    public MeetingManager(AppContext context, MeetingService meetingService, InMeetingService inMeetingService,
                          MailboxManager mailboxManager) {
        this.context = context;
        this.meetingService = meetingService;
        this.inMeetingService = inMeetingService;
        this.mailboxManager = mailboxManager;
        meetingService.addListener(this);
        preMeetingService.addListener(this);
        meetingService.addDialOutListener(this);
    }

    private static ArrayList<MeetingSession> snapshot() {
        synchronized (meetingsById) {
            return new ArrayList<>(meetingsById.values());
        }
    }

    /**
     * Reports onLoggedIn at once when the meeting SDK is logged in and force is false. Otherwise
     * logs in with the account's web-collab token, provisioning the account's meeting account
     * first when it has none: ACCESSION_LOGGED_OUT when the account is logged out,
     * NOT_AUTHENTICATED when the SDK stays logged out.
     */
    public void ensureLoggedIn(ZoomSdkManager.AccountCallback callback, boolean force) {
        ZoomSDK sdk = ZoomSDK.getInstance();
        if (!force && sdk.isLoggedIn()) {
            callback.onLoggedIn();
            return;
        }
        AccountInterface account = context.getAccountInterface();
        try {
            account.ensureLoggedIn();
        } catch (MailboxException e) {
            LOG.warn("Mailbox not logged in " + e);
            callback.onResult(MeetingErrorType.ACCESSION_LOGGED_OUT);
            return;
        }
        String token = account.getWebCollabToken();
        if (token == null) {
            // No meeting account yet: provision one; its token comes with the settings update, on
            // the sync thread, and the meeting work goes on on the meeting thread.
            Handler meetingThread = new Handler(context.getMeetingLooper());
            ZoomSdkManager.Companion.createAccount(account, mailboxManager, new ZoomSdkManager.LoginCallback() {
                @Override
                public void onResult(MeetingErrorType error) {
                    meetingThread.post(() -> callback.onResult(error));
                }

                @Override
                public void onError(String newToken) {
                    meetingThread.post(() -> logIn(sdk, newToken, callback));
                }
            });
            return;
        }
        logIn(sdk, token, callback);
    }

    private static void logIn(ZoomSDK sdk, String token, ZoomSdkManager.AccountCallback callback) {
        sdk.loginWithSSOToken(token);
        if (sdk.isLoggedIn()) {
            callback.onLoggedIn();
        } else {
            callback.onResult(MeetingErrorType.NOT_AUTHENTICATED);
        }
    }

    /** Destroys every meeting and stops listening to the SDK; used when the manager is dropped. */
    public void clearMeetings() {
        LOG.info("Clear all meetings");
        for (MeetingSession meeting : snapshot()) {
            meeting.destroy();
        }
        synchronized (meetingsById) {
            meetingsById.clear();
        }
        currentMeetingId = null;
        unregisterListeners();
    }

    public void unregisterListeners() {
        LOG.info("Unregister meeting listeners");
        meetingService.removeListener(this);
        preMeetingService.removeListener(this);
        meetingService.removeDialOutListener(this);
    }

    /** The meeting with this id, or null for an unknown or null id. */
    public MeetingSession getMeeting(String id) {
        if (id == null) {
            return null;
        }
        synchronized (meetingsById) {
            return meetingsById.get(id);
        }
    }

    /** True while the SDK is connecting to or in a meeting. */
    @Override
    public boolean isInMeeting() {
        return meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING
                || meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING;
    }

    public void addMeeting(MeetingSession meeting) {
        synchronized (meetingsById) {
            meetingsById.put(meeting.meetingId, meeting);
        }
    }

    /**
     * Creates a meeting from the parameters (a webinar when they carry a webinar token) and joins
     * it under the participant's name.
     */
    public void createAndJoinMeeting(MeetingParams params, String participantName, ActionListener callback) {
        LOG.info("Create and join meeting " + params);
        MeetingSession meeting;
        if (params.getWebinarToken() != null) {
            meeting = new WebinarMeeting(context, meetingService, this, params.getId(), participantName,
                    params.getWebinarToken(), params.getPassword());
        } else {
            meeting = new MeetingSession(context, meetingService, this, params.getId(), participantName, false,
                    params.getPassword());
        }
        addMeeting(meeting);
        currentMeetingId = meeting.meetingId;
        meeting.join(callback);
    }

    /** Joins a meeting the app already knows, e.g. one the user was invited to. */
    public void joinMeeting(String id) {
        MeetingSession meeting = getMeeting(id);
        if (meeting == null) {
            LOG.warnAll("Unable to join meeting for id ", id);
            return;
        }
        currentMeetingId = id;
        meeting.join(null);
        if (meeting.inviterChat != null) {
            // The host hears that its invitation was taken.
            sendHiddenMessage(meeting.inviterChat, id, "Accept", false, meeting.invitedAs, null);
        }
    }

    /** Brings the meeting in progress back to the front. */
    public void returnToMeeting() {
        if (isInMeeting()) {
            LOG.info("Return to meeting " + currentMeetingId);
            meetingService.resumeCurrentMeeting();
        } else {
            LOG.warn("No meeting to return to");
        }
    }

    /** Leaves the meeting in progress, ending it for everyone when endMeeting is set. */
    public void leaveCurrentMeeting(ActionListener callback, boolean endMeeting) {
        if (!isInMeeting()) {
            LOG.warn("No meeting in progress to leave");
            if (callback != null) {
                callback.onResult(ActionListener.Result.SDK_FAILURE);
            }
            return;
        }
        LOG.info("Leave meeting " + currentMeetingId + ", end for all? " + endMeeting);
        meetingService.leaveCurrentMeeting(endMeeting);
        if (callback != null) {
            callback.onResult(ActionListener.Result.SUCCESS);
        }
    }

    @Override
    public void cancelMeeting(String id) {
        MeetingSession meeting = getMeeting(id);
        if (meeting == null) {
            LOG.warnAll("Unable to cancel meeting for id ", id);
        } else {
            meeting.cancel();
        }
    }

    /**
     * Records the SDK's status and broadcasts it with the current meeting's id. Leaving or failing
     * ends the current meeting.
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus status, int errorCode, int internalErrorCode) {
        LOG.info("Meeting status changed to " + status + " (error " + errorCode + "/" + internalErrorCode + ")");
        meetingStatus = status;
        String meetingId = currentMeetingId;
        if (status == MeetingStatus.MEETING_STATUS_IDLE || status == MeetingStatus.MEETING_STATUS_FAILED) {
            currentMeetingId = null;
        }
        sendState(meetingId, status);
        broadcastWaitingState();
    }

    /**
     * Broadcasts the state of the meeting with this id: the current status while it exists, else
     * idle. A null id stands for no meeting.
     */
    public void notifyMeetingInfo(String id) {
        MeetingSession meeting = getMeeting(id);
        MeetingStatus status = meeting != null && id.equals(currentMeetingId) ? meetingStatus : MeetingStatus.MEETING_STATUS_IDLE;
        LOG.infoAll("Notify meeting info for ", id, ": ", status);
        sendState(id, status);
    }

    private void sendState(String meetingId, MeetingStatus status) {
        Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE");
        if (meetingId != null) {
            intent.putExtra("meeting id", meetingId);
        }
        intent.putExtra("meeting state", status);
        context.sendBroadcast(intent);
    }

    /** An invitation is waiting while any meeting is still in the invited state. */
    private boolean isMeetingWaiting() {
        for (MeetingSession meeting : snapshot()) {
            if (meeting.state == MeetingSession.MeetingState.INVITED) {
                return true;
            }
        }
        return false;
    }

    public void broadcastWaitingState() {
        boolean waiting = isMeetingWaiting();
        LOG.infoAll("Meeting waiting? ", waiting);
        Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_WAITING");
        intent.putExtra("meeting is waiting", waiting);
        context.sendBroadcast(intent);
    }

    /**
     * Once no meeting is in progress, shows the invitation of the next meeting still waiting for
     * an answer. The host's own waiting room is not an invitation.
     */
    public void processQueuedInvite() {
        if (isInMeeting()) {
            LOG.info("In a meeting, keep queued invites for later");
            return;
        }
        for (MeetingSession meeting : snapshot()) {
            if (meeting.state == MeetingSession.MeetingState.INVITED && !(meeting instanceof WaitingRoomMeeting)) {
                LOG.info("Show queued invite for meeting " + meeting.meetingId);
                Intent intent = new Intent(context, MeetingInvitationActivity.class)
                        .putExtra("meeting_id", meeting.meetingId)
                        .putExtra("from", meeting.inviter)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Sends a meeting control message (Invite, Accept, Cancel, HostJoined ...) over an IM chat. Its
     * body is tagged "zoom", so the receiver hands it to ZoomMessageTask rather than showing it; it
     * carries the meeting id, the action, the user it concerns and any extra properties, as
     * MeetingID=..&Action=..&User=..&name=value. requestDelivered asks for a delivery report.
     */
    public void sendHiddenMessage(ChatHandle chat, String meetingId, String action, boolean requestDelivered,
                                  String user, Map<String, Object> properties) {
        LOG.infoAll("Send hidden meeting message ", action, " for meeting ", meetingId, " to ", user);
        try {
            Message message = chat.createMessage();
            StringBuilder body = new StringBuilder("zoom.tags.vendor.example:MeetingID=").append(Uri.encode(meetingId))
                    .append("&Action=").append(action);
            if (user != null) {
                body.append("&User=").append(Uri.encode(user));
            }
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    body.append('&').append(entry.getKey()).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
                }
            }
            message.setBody(body.toString());
            if (requestDelivered) {
                // Arguments: offline, delivered, displayed, composing.
                MessageEventManager.addNotificationsRequests(message, false, true, false, false);
            }
            Chat oneToOne = chat.chat;
            if (oneToOne != null) {
                oneToOne.sendMessage(message);
            }
            if (chat.multiUserChat != null) {
                chat.multiUserChat.sendMessage(message);
            }
        } catch (Exception e) {
            LOG.errorWithStack("Failed to send hidden meeting message " + action, e);
        }
    }

    /** Uplifts the call into a new meeting once the provider has scheduled one. */
    @Override
    public ScheduledTask upliftToMeeting(String imAddress, int callId, CallbackListener callback) {
        CallTracker calls = context.getCallTracker();
        UpliftCallInitiator initiator = new UpliftCallInitiator(imAddress, callback,
                calls != null ? calls.getCall(callId) : null, this);
        scheduleMeeting(initiator);
        return initiator;
    }

    /** Asks the provider for the subscriber's meeting; the listener hears its ID or the error. */
    @Override
    public void scheduleMeeting(CallbackListener listener) {
        WorkRequestManager workManager = mailboxManager.getWorkManager();
        ScheduleMeetingData request = workManager.getScheduleMeetingValue();
        synchronized (request) {
            // The meeting is known by its ID before the listener hears it.
            request.callback = new CallbackListener() {
                @Override
                public void onComplete(MeetingErrorType errorType) {
                    listener.onComplete(errorType);
                }

                @Override
                public void onError(String id) {
                    String name = displayName();
                    // A call the app does not hold is the phone's own (cellular) call.
                    MeetingSession meeting = listener instanceof UpliftCallInitiator && ((UpliftCallInitiator) listener).callSession == null
                            ? new MeetingUpliftCall(context, meetingService, MeetingManager.this, id, name, false)
                            : new WaitingRoomMeeting(context, meetingService, MeetingManager.this, id, name, false);
                    if (meeting.state != MeetingSession.MeetingState.CANCELLED) {
                        addMeeting(meeting);
                    }
                    listener.onError(id);
                }
            };
        }
        workManager.applyFlags(33554432L, false);
    }

    /** The name a meeting the user starts joins under: the account's, else the one last typed on the join screen. */
    private String displayName() {
        AccountInterface account = context.getAccountInterface();
        String name = account != null ? account.getDisplayName() : null;
        return name != null ? name : AccountTypes.getString("accession meeting display name");
    }

    /**
     * Runs the request on the meeting thread once the meeting SDK is logged in; a failed login
     * goes to onError on the main thread.
     */
    private void whenLoggedIn(Runnable request, Consumer<MeetingErrorType> onError) {
        new Handler(context.getMeetingLooper()).post(() -> ensureLoggedIn(new ZoomSdkManager.AccountCallback() {
            @Override
            public void onResult(MeetingErrorType error) {
                mainThread.post(() -> onError.accept(error));
            }

            @Override
            public void onLoggedIn() {
                request.run();
            }
        }, false));
    }

    private static <T> T next(ArrayDeque<T> pending) {
        synchronized (pending) {
            return pending.poll();
        }
    }

    private static <T> void add(ArrayDeque<T> pending, T callback) {
        synchronized (pending) {
            pending.add(callback);
        }
    }

    /** The meeting as the SDK's pre-meeting service takes it; a new one has no number yet. */
    private static MeetingItem toMeetingItem(MeetingInfo meeting) {
        return new MeetingItem(meeting.getId() == null ? 0 : Long.parseLong(meeting.getId()),
                meeting.getOriginalMeetingNumber() == null ? 0 : Long.parseLong(meeting.getOriginalMeetingNumber()),
                meeting.getTopic(), meeting.getStartTime(), (int) ((meeting.getEndTime() - meeting.getStartTime()) / 60000L),
                meeting.isJoinBeforeHost(), meeting.isWaitingRoomEnabled(), meeting.getPassword(),
                meeting.isHostVideoOff(), meeting.isAttendeeVideoOff(), meeting.getTimeZoneId(),
                MeetingItem.AudioType.values()[meeting.getAudioOption().ordinal()], meeting.isRecorded(),
                meeting.isUsingPersonalMeetingId(), null);
    }

    /** Schedules the meeting with the SDK's pre-meeting service; the callback hears it with its ID. */
    @Override
    public void scheduleMeeting(MeetingInfo meeting, Callback callback) {
        whenLoggedIn(() -> {
            add(scheduleCallbacks, callback);
            preMeetingService.scheduleMeeting(toMeetingItem(meeting));
        }, callback::onFailure);
    }

    @Override
    public void updateMeeting(MeetingInfo meeting, Callback callback) {
        whenLoggedIn(() -> {
            add(scheduleCallbacks, callback);
            preMeetingService.editMeeting(toMeetingItem(meeting));
        }, callback::onFailure);
    }

    /** Cancels the listed scheduled meeting with this meeting number or original meeting number. */
    @Override
    public void cancelMeeting(String meetingId, Callback callback) {
        MeetingInfo found = null;
        synchronized (scheduledMeetings) {
            for (MeetingInfo meeting : scheduledMeetings.values()) {
                if (meetingId.equals(meeting.getId()) || meetingId.equals(meeting.getOriginalMeetingNumber())) {
                    found = meeting;
                }
            }
        }
        MeetingInfo meeting = found;
        if (meeting == null) {
            LOG.warnAll("No scheduled meeting to cancel for id ", meetingId);
            callback.onCancelMeetingFailed(MeetingErrorType.SCHEDULE_MEETING_ERROR);
            return;
        }
        whenLoggedIn(() -> {
            add(cancelCallbacks, new Pair<>(meeting, callback));
            preMeetingService.deleteMeeting(Long.parseLong(meeting.getOriginalMeetingNumber()));
        }, callback::onCancelMeetingFailed);
    }

    @Override
    public void loadMeetings(MeetingListCallback callback) {
        whenLoggedIn(() -> {
            add(listCallbacks, callback);
            preMeetingService.listMeeting();
        }, callback::onFailure);
    }

    @Override
    public MeetingInfo getScheduledMeeting(String meetingId) {
        synchronized (scheduledMeetings) {
            return scheduledMeetings.get(meetingId);
        }
    }

    @Override
    public void onScheduleMeeting(int result, long meetingUniqueId) {
        onUpdateMeeting(result, meetingUniqueId);
    }

    @Override
    public void onUpdateMeeting(int result, long meetingUniqueId) {
        Callback callback = next(scheduleCallbacks);
        MeetingItem item = result == 0 ? preMeetingService.getMeetingItemByUniqueId(meetingUniqueId) : null;
        LOG.info("Scheduled meeting " + meetingUniqueId + " saved: " + result);
        if (callback != null && item != null) {
            callback.onSuccess(new ZoomMeetingInfo(item));
        } else if (callback != null) {
            callback.onFailure(MeetingErrorType.SCHEDULE_MEETING_ERROR);
        }
    }

    @Override
    public void onDeleteMeeting(int result) {
        Pair<MeetingInfo, Callback> cancel = next(cancelCallbacks);
        LOG.info("Scheduled meeting deleted: " + result);
        if (cancel != null && result == 0) {
            synchronized (scheduledMeetings) {
                scheduledMeetings.remove(cancel.getFirst().getId());
            }
            cancel.getSecond().onSuccess(cancel.getFirst());
        } else if (cancel != null) {
            cancel.getSecond().onCancelMeetingFailed(MeetingErrorType.SCHEDULE_MEETING_ERROR);
        }
    }

    @Override
    public void onListMeeting(int result, List<Long> meetingList) {
        MeetingListCallback callback = next(listCallbacks);
        ArrayList<MeetingInfo> meetings = new ArrayList<>();
        for (Long uniqueId : meetingList) {
            MeetingItem item = preMeetingService.getMeetingItemByUniqueId(uniqueId);
            if (item != null) {
                meetings.add(new ZoomMeetingInfo(item));
            }
        }
        if (result == 0) {
            synchronized (scheduledMeetings) {
                scheduledMeetings.clear();
                for (MeetingInfo meeting : meetings) {
                    scheduledMeetings.put(meeting.getId(), meeting);
                }
            }
        }
        if (callback != null && result == 0) {
            callback.onSuccess(meetings);
        } else if (callback != null) {
            callback.onFailure(MeetingErrorType.SCHEDULE_MEETING_ERROR);
        }
    }

    /** Joins the meeting with this ID, one the app knows or a new one. */
    @Override
    public void startMeeting(String meetingId) {
        if (getMeeting(meetingId) != null) {
            joinMeeting(meetingId);
        } else {
            createAndJoinMeeting(new MeetingParams(meetingId, null, null), displayName(), null);
        }
    }

    @Override
    public void invite(String meetingId, ArrayList<ImRecipient> recipients) {
        MeetingSession meeting = getMeeting(meetingId);
        if (meeting == null) {
            LOG.warnAll("Unable to invite to meeting for id ", meetingId);
        } else {
            meeting.inviteParticipants(null, recipients.toArray(new ImRecipient[0]));
            if (meeting instanceof WaitingRoomMeeting && meeting.state == MeetingSession.MeetingState.UNKNOWN) {
                currentMeetingId = meetingId;
                meeting.handler.post(((WaitingRoomMeeting) meeting)::launchWaitingRoom);
            }
        }
    }

    @Override
    public boolean isInMeeting(String meetingId) {
        return isInMeeting() && meetingId != null && meetingId.equals(currentMeetingId);
    }

    @Override
    public boolean isMeetingActive(String meetingId) {
        return getMeeting(meetingId) != null;
    }

    @Override
    public boolean isMeetingInProgress() {
        return isInMeeting();
    }

    /** The cellular call in progress is the meeting's own when the meeting was uplifted from it. */
    @Override
    public boolean isInMeetingCall() {
        MeetingSession meeting = getMeeting(currentMeetingId);
        return meeting != null && meeting.callSession != null;
    }

    @Override
    public String getMeetingId() {
        return currentMeetingId;
    }

    @Override
    public boolean isCurrentMeetingLocked() {
        return isInMeeting() && inMeetingService.isMeetingLocked();
    }

    @Override
    public void setCurrentMeetingLockedState(boolean locked) {
        inMeetingService.lockMeeting(locked);
    }

    /** Dials the phone out from the meeting; the dial-out screen hears of its progress. */
    @Override
    public void dialOut(String meetingId, ImRecipient recipient) {
        MeetingSession meeting = getMeeting(meetingId);
        if (meeting != null) {
            DialOutTarget target = new DialOutTarget(recipient.getPhoneNumber(), recipient.getDisplayNameOrDefault());
            meeting.listener = target;
            boolean dialling = meetingService.dialOutUser(target.number, target.displayName, false);
            setDialOutState(meeting, dialling ? DialOutStatus.IN_PROGRESS : DialOutStatus.UNKNOWN_ERROR);
        }
    }

    @Override
    public void cancelDialOut(String meetingId) {
        MeetingSession meeting = getMeeting(meetingId);
        if (meeting != null && meeting.listener != null && meeting.listener.state == DialOutStatus.IN_PROGRESS) {
            setDialOutState(meeting, DialOutStatus.CANCELLING);
            meetingService.cancelDialOut(false);
        }
    }

    /** The SDK's dial-out progress, as the current meeting's dial-out state. */
    @Override
    public void onDialOutStatusChanged(int status) {
        MeetingSession meeting = getMeeting(currentMeetingId);
        if (meeting == null || meeting.listener == null) {
            return;
        }
        DialOutStatus state;
        switch (status) {
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_CALLING:
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_RINGING:
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_ACCEPTED:
                state = DialOutStatus.IN_PROGRESS;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_JOIN_SUC:
                state = DialOutStatus.SUCCESS;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_BUSY:
                state = DialOutStatus.BUSY;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_NOT_AVAILABLE:
                state = DialOutStatus.UNAVAILABLE;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_USER_HANGUP:
                state = DialOutStatus.HANGUP;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_TIMEOUT:
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_NO_ANSWER:
                state = DialOutStatus.TIMEOUT;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_ZOOM_START_CANCEL_CALL:
                state = DialOutStatus.CANCELLING;
                break;
            case us.zoom.sdk.DialOutStatus.DIALOUT_STATUS_ZOOM_CALL_CANCELED:
                state = DialOutStatus.CANCELLED;
                break;
            default:
                state = DialOutStatus.UNKNOWN_ERROR;
        }
        setDialOutState(meeting, state);
    }

    private void setDialOutState(MeetingSession meeting, DialOutStatus state) {
        LOG.infoAll("Dial-out for meeting ", meeting.meetingId, ": ", state);
        meeting.listener.state = state;
        context.sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.DIAL_OUT_STATE_CHANGE")
                .putExtra("meeting id", meeting.meetingId)
                .putExtra("dial-out state", state));
    }

    @Override
    public DialOutTarget getDialOutTarget(String meetingId) {
        MeetingSession meeting = getMeeting(meetingId);
        return meeting != null ? meeting.listener : null;
    }
}
