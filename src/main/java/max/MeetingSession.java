/*
 * Drives one meeting through the Zoom SDK. join() first asks MeetingManager for a login, then
 * joinMeeting binds the app service, starts phone-state pausing, registers a status listener and
 * joins by number or personal link. Invitations go out as hidden IM messages: per-invitee state is
 * kept in invitations and the chat used in invitedChats, and writers lock invitations. Acks and
 * accepts advance that state, and a 30-second timeout task logs undelivered invites and fails a
 * pending call uplift. Cancel, reject, a failed join and disconnect all end in destroy().
 */
package max;

import org.jivesoftware.smackx.muc.MultiUserChat;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingSettingsHelper;

/**
 * One meeting, known by number or personal link. It tracks IM invitations, an optional call being
 * uplifted into it, and the listeners and app service binding made while joining. destroy() removes
 * those and drops the meeting from MeetingManager.meetingsById.
 */
public class MeetingSession implements KoinComponent {
  public final AppContext context;

  public final MeetingService meetingService;

  public final MeetingManager meetingProcessor;

  public final String meetingId;

  /**
   * Starts UNKNOWN. join() does nothing once this is JOINED, and cancel() logs an error if it is
   * still UNKNOWN.
   */
  public MeetingState state;
  public final String displayName;
  public final boolean noVideo;
  public final String password;

  /**
   * Reposted by every inviteParticipants call, so it runs 30 seconds after the latest batch of
   * invitations.
   */
  public final InvitationTimeoutTask timeoutTask;

  /**
   * Only inviteParticipants adds keys, and it puts into both maps together, so every invitee in
   * invitations also has a chat in invitedChats.
   */
  public final Map<ImRecipient, InvitationState> invitations;
  public final Map<ImRecipient, ChatHandle> invitedChats;

  public final AppServiceConnection serviceConnection;
  /**
   * True only after bindService succeeded and until destroy unbinds, so unbindService runs at most
   * once.
   */
  private boolean serviceBound;

  public final TelephonyManager telephonyManager;
  public final Toaster notifier;
  public final Resources resources;
  public final Handler handler;

  /**
   * Set by listenPhoneState; meetingListener is set by joinMeeting. destroy() unregisters
   * whichever of them is non-null.
   */
  public PhoneStateListener phoneStateListener;
  public MeetingServiceListener meetingListener;

  public int attemptCount;
  public DialOutTarget listener;

  /**
   * A call being uplifted into this meeting. When set, its localVideo decides no_video instead of
   * noVideo, and a failed uplift unsuppresses it.
   */
  public CallSession callSession;
  public CallbackListener upliftCallback;
  /**
   * Address invited by startUplift. The timeout task fails the uplift if this invitee's state is
   * still INVITED.
   */
  public ImRecipient upliftJid;
  /** The number of the user who invited us to this meeting, for the invitation screen. */
  public String inviter;
  /** The chat the invitation came over and the address it named us by; the Accept goes back over it. */
  public ChatHandle inviterChat;
  public String invitedAs;

  /**
   * Only builds state; nothing is registered, bound or joined until join(). The TelephonyManager
   * may be null, in which case phone-state pausing is never set up.
   */
  public MeetingSession(AppContext context, MeetingService meetingService,
                        MeetingManager meetingProcessor, String id, String displayName, boolean useAudioOnly,
                        String password) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(meetingService, "meetingService");
    Intrinsics.checkNotNullParameter(meetingProcessor, "meetingProcessor");
    Intrinsics.checkNotNullParameter(id, "id");
    this.context = context;
    this.meetingService = meetingService;
    this.meetingProcessor = meetingProcessor;
    this.meetingId = id;
    this.displayName = displayName;
    this.noVideo = useAudioOnly;
    this.password = password;
    this.timeoutTask = new InvitationTimeoutTask();
    Context applicationContext = context.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
    this.telephonyManager = applicationContext.getSystemService(TelephonyManager.class);
    this.notifier = new Toaster(context);
    Resources contextResources = context.getResources();
    Intrinsics.checkNotNullExpressionValue(contextResources, "context.resources");
    this.resources = contextResources;
    // Bound to the meeting looper from AppContext, so the invitation timeout runs on that thread
    // rather than the caller's.
    this.handler = new Handler(context.getMeetingLooper());
    this.state = MeetingState.UNKNOWN;
    this.invitations = new HashMap<>();
    this.invitedChats = new HashMap<>();
    this.serviceConnection = new AppServiceConnection();
    CommonUtils.logConcatTwo("Create Meeting object for id ", id, LOG);
  }

  /**
   * Runs from join's login callback, after either a successful login or a login failure other than
   * SSL. Binding, phone listening and the status listener are set up before the SDK call, and on
   * failure destroy() removes them again.
   */
  public static final void joinMeeting(MeetingSession meeting, ActionListener handler) {
    LOG.info("Joining meeting " + meeting);
    meeting.bindAppService();
    meeting.listenPhoneState();
    MeetingStatusListener statusListener = new MeetingStatusListener(meeting, handler);
    meeting.meetingListener = statusListener;
    meeting.meetingService.addListener(statusListener);
    MeetingService service = meeting.meetingService;
    JoinMeetingParams joinMeetingParams = new JoinMeetingParams();
    joinMeetingParams.displayName = meeting.displayName;
    joinMeetingParams.password = meeting.password;
    String id = meeting.meetingId;
    // An all-digit ID is a meeting number and anything else is a personal link. For example,
    // "123456789" sets meetingNo, while "12ab" sets vanityID, because matches() needs the whole
    // string to be digits.
    String pattern = "[0-9]+";
    Intrinsics.checkNotNullParameter(pattern, "pattern");
    Pattern nativePattern = Pattern.compile(pattern);
    Intrinsics.checkNotNullExpressionValue(nativePattern, "Pattern.compile(pattern)");
    Intrinsics.checkNotNullParameter(nativePattern, "nativePattern");
    Intrinsics.checkNotNullParameter(id, "input");
    if (nativePattern.matcher(id).matches()) {
      CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Join meeting with ID "), meeting.meetingId, LOG);
      joinMeetingParams.meetingNo = meeting.meetingId;
    } else {
      CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Join meeting with personal link "), meeting.meetingId, LOG);
      joinMeetingParams.vanityID = meeting.meetingId;
    }

    // A return of 0 is success. Any other code is reported to the handler, shown in a toast, sent
    // to analytics, and followed by teardown.
    int returnStatus = service.joinMeetingWithParams(meeting.context, joinMeetingParams, meeting.buildJoinOptions());
    if (returnStatus == 0) {
      LOG.info("Succeeded joining meeting");

      // Joining one meeting cancels every other session in meetingsById. The values are copied
      // under the lock first, because cancel() ends in destroy(), which removes entries from this
      // same map.
      Map<String, MeetingSession> meetingsById = MeetingManager.meetingsById;
      ArrayList<MeetingSession> meetings;
      synchronized (meetingsById) {
        meetings = new ArrayList<>(meetingsById.values());
      }
      for (MeetingSession otherMeeting : meetings) {
        if (!meeting.meetingId.equals(otherMeeting.meetingId)) {
          MeetingManager.LOG.infoAll("Cancel meeting ", otherMeeting, " as we are joining ", meeting);
          otherMeeting.cancel();
        }
      }
    } else {
      LOG.error("Failed to join meeting with error code " + returnStatus);
      if (handler != null) {
        handler.onResult(ActionListener.Result.SDK_FAILURE);
      }

      String errorMessage;
      // Codes 1 and 99 share the wrong-number text. Code 4 formats the incompatible-client string
      // with the branded app name as its only argument. Unlisted codes fall back to the
      // unknown-error text.
      switch (returnStatus) {
        case 1:
        case 99:
          errorMessage = meeting.resources.getString(R.string.meeting_error_incorrect_meeting_number);
          Intrinsics.checkNotNullExpressionValue(errorMessage, "res.getString(R.string.m\u2026incorrect_meeting_number)");
          break;
        case 2:
          errorMessage = meeting.resources.getString(R.string.meeting_error_timeout);
          Intrinsics.checkNotNullExpressionValue(errorMessage, "res.getString(R.string.meeting_error_timeout)");
          break;
        case 3:
          errorMessage = meeting.resources.getString(R.string.meeting_error_network_unavailable);
          Intrinsics.checkNotNullExpressionValue(errorMessage, "res.getString(R.string.m\u2026rror_network_unavailable)");
          break;
        case 4:
          String format = meeting.resources.getString(R.string.meeting_error_client_incompatible);
          Intrinsics.checkNotNullExpressionValue(format, "res.getString(R.string.m\u2026rror_client_incompatible)");
          BrandingUtils branding = (BrandingUtils) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
          errorMessage = String.format(format, Arrays.copyOf(new Object[]{branding.getAppName()}, 1));
          Intrinsics.checkNotNullExpressionValue(errorMessage, "java.lang.String.format(format, *args)");
          break;
        default:
          errorMessage = meeting.resources.getString(R.string.meeting_error_unknown);
          Intrinsics.checkNotNullExpressionValue(errorMessage, "res.getString(R.string.meeting_error_unknown)");
      }

      meeting.notifier.showFormattedToast(R.string.meeting_error_title_failed_join_toast, errorMessage);
      AnalyticsTracker tracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
      tracker.sendEventWithParam("User Failed to Join Meeting", "err", returnStatus);
      // Drops this session from meetingsById and undoes the listeners and binding set up above;
      // the manager is then told there is no meeting info.
      meeting.destroy();
      meeting.meetingProcessor.notifyMeetingInfo(null);
    }
  }

  /**
   * The new Handler() binds to the calling thread's looper, so the caller must be on a thread with
   * a Looper. The same delay is also handed to AudioReconnectTask.
   */
  public static final void reconnectAudioAfterDelay(MeetingSession meeting, int delayInMillis) {
    LOG.info("Delay " + delayInMillis + "ms before reconnecting audio");
    (new Handler()).postDelayed(new AudioReconnectTask(meeting, delayInMillis), delayInMillis);
  }

  /**
   * Once JOINED this only logs. Otherwise login comes first: an SSL failure stops the join, while
   * any other login error still joins anonymously, as does a successful login.
   */
  public final void join(ActionListener handler) {
    if (MeetingState.JOINED == this.state) {
      LOG.info("Called join with handler " + handler + " but already joined: " + this);
    } else {
      MeetingManager manager = this.meetingProcessor;
      ZoomSdkManager.AccountCallback callback = new ZoomSdkManager.AccountCallback() {
        @Override
        public void onResult(MeetingErrorType error) {
          Intrinsics.checkNotNullParameter(error, "error");
          if (error == MeetingErrorType.ZOOM_SSL_ERROR) {
            LOG.error("Not joining meeting because SSL check failed: " + error);
          } else {
            LOG.warn("Failed to login: " + error
                    + ". This may be expected, proceed to join the meeting anonymously.");
            MeetingSession.joinMeeting(MeetingSession.this, handler);
          }
        }

        @Override
        public void onLoggedIn() {
          LOG.info("Successfully logged in - proceed to join the meeting");
          MeetingSession.joinMeeting(MeetingSession.this, handler);
        }
      };
      manager.ensureLoggedIn(callback, false);
    }
  }

  /**
   * Marks the session CANCELLED and broadcasts the cancellation with the meeting ID. It clears the
   * meeting notification and lets the manager refresh the waiting state and start any queued
   * invite, then destroys the session. An UNKNOWN session is logged as an error but handled the
   * same way.
   */
  public void cancel() {
    if (this.state != MeetingState.UNKNOWN) {
      LOG.info("Cancel meeting " + this);
    } else {
      LOG.error("Received cancel for nonexistent meeting invite " + this);
    }

    this.setState(MeetingState.CANCELLED);
    Intent cancelIntent = new Intent();
    cancelIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.CANCELED_MEETING");
    cancelIntent.putExtra("meeting_id", this.meetingId);
    this.context.sendBroadcast(cancelIntent);
    MeetingNotifier.cancelNotification(this.context, 203);
    MeetingManager manager = this.meetingProcessor;
    manager.broadcastWaitingState();
    manager.processQueuedInvite();
    this.destroy();
  }

  /**
   * serviceBound is cleared before unbindService, so a second call does not unbind again. The
   * session is also removed from meetingsById here.
   */
  public void destroy() {
    LOG.info("Destroying meeting " + this);
    TelephonyManager telephony = this.telephonyManager;
    if (telephony != null) {
      PhoneStateListener stateListener = this.phoneStateListener;
      if (stateListener != null) {
        // Listening with event mask 0 (LISTEN_NONE) stops all callbacks to this listener.
        telephony.listen(stateListener, 0);
      }
    }

    MeetingServiceListener serviceListener = this.meetingListener;
    if (serviceListener != null) {
      this.meetingService.removeListener(serviceListener);
    }

    if (this.serviceBound) {
      this.serviceBound = false;
      this.context.unbindService(this.serviceConnection);
    }

    String meetingID = this.meetingId;
    TaggedLogger managerLog = MeetingManager.LOG;
    managerLog.infoAll("Removing meeting with id ", meetingID);
    Map<String, MeetingSession> meetingsById = MeetingManager.meetingsById;
    // Removal is by ID, so whatever session the map holds under this ID is removed, and the
    // removed value is logged.
    synchronized (meetingsById) {
      managerLog.infoAll("Removed meeting ", meetingsById.remove(meetingID));
    }
  }

  /**
   * The broadcast extra key here is "meeting id" with a space, while cancel and reject use
   * "meeting_id"; receivers must read the matching key.
   */
  public final void finishUplift() {
    LOG.info("Finishing uplift. Sending Intent indicating that the participant has joined.");
    Intent intent = new Intent();
    intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.PARTICIPANT_JOINED_MEETING");
    intent.putExtra("meeting id", this.meetingId);
    this.context.sendBroadcast(intent);
  }

  /**
   * Expands a chatroom address into its participants; any other recipient is returned as is.
   */
  public final List<ImRecipient> expandInvitees(ImRecipient invitee) {
    ArrayList<ImRecipient> recipients = new ArrayList<>();
    if (GroupChatManager.isChatroomJid(invitee.getRawAddress())) {
      // Each participant JID becomes a recipient built by fromJid with a null first argument; the
      // chatroom address itself is not added.
      Iterator iterator = GroupChatManager.getParticipantJids(this.context, invitee.getRawAddress()).iterator();

      while (iterator.hasNext()) {
        String jid = (String) iterator.next();
        ImRecipient.Factory factory = ImRecipient.Factory;
        Intrinsics.checkNotNullExpressionValue(jid, "jid");
        recipients.add(factory.fromJid((String) null, jid));
      }
    } else {
      recipients.add(invitee);
    }

    return recipients;
  }

  /**
   * Also turns on auto-connect VoIP in the SDK's meeting settings when the helper exists. With an
   * uplifted call, no_video follows that call's video, otherwise it follows noVideo. For example,
   * a call with localVideo false gives no_video true even when noVideo is false.
   */
  public JoinMeetingOptions buildJoinOptions() {
    ZoomSdkManager zoomSdkManager = ZoomSdkManager.Companion.getInstance();
    MeetingSettingsHelper zoomMeetingSettingsHelper = zoomSdkManager.zoomSdkWrapper.getMeetingSettingsHelper();
    boolean noVideo = true;
    if (zoomMeetingSettingsHelper != null) {
      zoomMeetingSettingsHelper.setAutoConnectVoIPWhenJoinMeeting(true);
    } else {
      ZoomSdkManager.LOG.warn("MeetingSettingsHelper is null - unable to setAutoConnectVoIPWhenJoinMeeting");
    }

    JoinMeetingOptions options = new JoinMeetingOptions();
    options.no_invite = false;
    options.no_driving_mode = false;
    options.no_meeting_end_message = true;
    options.no_titlebar = false;
    options.no_bottom_toolbar = false;
    CallSession session = this.callSession;
    if (session != null) {
      Intrinsics.checkNotNull(session);
      if (session.localVideo) {
        noVideo = false;
      }
    } else {
      noVideo = this.noVideo;
    }

    options.no_video = noVideo;
    return options;
  }

  /**
   * Only the first invitee whose raw address equals from and whose state is still INVITED moves to
   * INVITE_ACKNOWLEDGED. Acks from unknown or already-accepted invitees change nothing; the loop
   * returns when it runs out.
   */
  public final void handleAck(String from) {
    Intrinsics.checkNotNullParameter(from, "from");
    CommonUtils.appendAndLog(CommonUtils.buildThree("Handling ACK from ", from, " for meeting with ID "), this.meetingId, LOG);
    synchronized (this.invitations) {
      Iterator<ImRecipient> iterator = this.invitations.keySet().iterator();

      ImRecipient recipient;
      do {
        if (!iterator.hasNext()) {
          return;
        }

        recipient = iterator.next();
      } while (!Intrinsics.areEqual(recipient.getRawAddress(), from) || InvitationState.INVITED != this.invitations.get(recipient));

      this.invitations.put(recipient, InvitationState.INVITE_ACKNOWLEDGED);
    }
  }

  /**
   * An invitee accepted: its invitation is ACCEPTED and, unless this side is already in the
   * meeting, the waiting screen is told a participant joined and the meeting is joined. An app
   * call being moved here has then moved: its uplift callback hears the meeting ID.
   */
  public void handleAccept(String from) {
    CommonUtils.appendAndLog(CommonUtils.buildThree("Handling Accept from ", from, " for meeting with ID "), this.meetingId, LOG);
    synchronized (this.invitations) {
      // Every invitee with this address is marked ACCEPTED whatever its earlier state, unlike
      // handleAck, which needs INVITED.
      for (ImRecipient recipient : this.invitations.keySet()) {
        if (Intrinsics.areEqual(recipient.getRawAddress(), from)) {
          this.invitations.put(recipient, InvitationState.ACCEPTED);
        }
      }
    }
    if (MeetingState.JOINED != this.state) {
      // The uplift callback is cleared after its one call, so a later accept or a later uplift
      // failure does not report through it again.
      if (this.callSession != null && this.upliftCallback != null) {
        this.upliftCallback.onError(this.meetingId);
        this.upliftCallback = null;
      }
      finishUplift();
      this.meetingProcessor.joinMeeting(this.meetingId);
    }
  }

  public void onDisconnected() {
    LOG.info("Meeting: " + this + " disconnected");
    this.destroy();
  }

  /**
   * Reports the reason once through onComplete and clears the callback. It forgets upliftJid so
   * the timeout task skips the uplift check, and calls setSuppressed(false) on the call.
   */
  public void handleUpliftFailure(MeetingErrorType reason) {
    Intrinsics.checkNotNullParameter(reason, "reason");
    LOG.info("Handling failed uplift attempt with reason: " + reason);

    CallbackListener callback = this.upliftCallback;
    if (callback != null) {
      Intrinsics.checkNotNull(callback);
      callback.onComplete(reason);

      this.upliftCallback = null;
    }

    this.upliftJid = null;
    CallSession session = this.callSession;
    if (session != null) {
      Intrinsics.checkNotNull(session);
      session.setSuppressed(false);
    }
  }

  /**
   * For each invitee a chat is found first. A chatroom address uses the MultiUserChat already held
   * in mucs; any other address gets a new one-to-one chat over the current connection. Without a
   * chat the invitee is only logged. With one, each expanded member is recorded INVITED and sent a
   * hidden "Invite" message over that chat, addressed to the member.
   */
  public final void inviteParticipants(Map<String, ? extends Object> conversationProperties, ImRecipient... invitees) {
    for (ImRecipient invitee : invitees) {
      Intrinsics.checkNotNullParameter(invitee, "invitee");
      String address = invitee.getRawAddress();
      ImSessionManager imSessionManager = this.context.getImProcessor();
      Intrinsics.checkNotNull(imSessionManager);
      boolean isChatroom = GroupChatManager.isChatroomJid(address);
      ChatHandle inviteesChat = null;
      if (isChatroom) {
        MultiUserChat chatRoom = imSessionManager.getGroupChatManager().mucs.get(address);
        if (chatRoom != null) {
          inviteesChat = new ChatHandle(chatRoom);
        }
      } else {
        Chat chat;
        synchronized (imSessionManager.getConnectionLock()) {
          if (imSessionManager.getConnectionRef() == null) {
            ImSessionManager.LOG.warn("No connection -> no chat");
            chat = null;
          } else {
            ImSessionManager.LOG.info("Create chat for " + address);
            Connection connection = imSessionManager.getConnectionRef();
            Intrinsics.checkNotNull(connection);
            chat = connection.getChatManager().createChat(address, imSessionManager);
            String chatDescription = "Chat is " + chat;
          }
        }
        if (chat != null) {
          inviteesChat = new ChatHandle(chat);
        }
      }

      if (inviteesChat != null) {
        synchronized (this.invitations) {
          for (ImRecipient expandedInvitee : this.expandInvitees(invitee)) {
            this.invitations.put(expandedInvitee, InvitationState.INVITED);
            this.invitedChats.put(expandedInvitee, inviteesChat);

            this.meetingProcessor.sendHiddenMessage(
                    inviteesChat,
                    meetingId,
                    "Invite",
                    false,
                    expandedInvitee.getRawAddress(),
                    (Map) conversationProperties);
          }
        }
      } else {
        LOG.error("Failed to invite " + invitee + ". No chat found.");
      }
    }

    // Removing the pending task first keeps one timeout per session. For example, invites at 0 s
    // and 20 s give a single check at 50 s, and it is restarted even if nobody was invited.
    this.handler.removeCallbacks(this.timeoutTask);
    this.handler.postDelayed(this.timeoutTask, 30000);
  }

  /**
   * Invites a single IM address with AutoAccept and CallUplift both true in the conversation
   * properties, and remembers it in upliftJid for the timeout check.
   */
  public void startUplift(String imAddress) {
    Intrinsics.checkNotNullParameter(imAddress, "imAddress");

    CommonUtils.logConcatTwo("Meeting uplift attempt - invite IM contact: ", imAddress, LOG);

    ImRecipient recipient = this.upliftJid = ImRecipient.fromJid(null, imAddress);

    Map properties = new HashMap<>();
    Boolean enabled = Boolean.TRUE;
    properties.put("AutoAccept", enabled);
    properties.put("CallUplift", enabled);
    this.inviteParticipants(properties, recipient);
  }

  /**
   * bindService returns false when binding fails, which leaves serviceBound false so destroy skips
   * unbinding.
   */
  public void bindAppService() {
    Intent appServiceIntent = new Intent(this.context, AppService.class);
    // Flag 1 is BIND_AUTO_CREATE.
    // Held until destroy().
    this.serviceBound = this.context.bindService(appServiceIntent, this.serviceConnection, 1);
  }

  /**
   * Same teardown as cancel, but with the REJECTED state and the rejected broadcast. The
   * automatically flag only adds "after timeout" to the log line.
   */
  public void reject(boolean automatically) {
    StringBuilder message = new StringBuilder();
    message.append("Rejecting meeting ");
    message.append(this);
    CommonUtils.appendAndLog(message, automatically ? "after timeout" : "", LOG);
    this.setState(MeetingState.REJECTED);
    Intent rejectIntent = new Intent();
    rejectIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.REJECTED_MEETING");
    rejectIntent.putExtra("meeting_id", this.meetingId);
    this.context.sendBroadcast(rejectIntent);
    MeetingManager manager = this.meetingProcessor;
    manager.broadcastWaitingState();
    manager.processQueuedInvite();
    this.destroy();
  }

  /**
   * Notifies the invitee with the given username that the conference host has joined the meeting.
   */
  public final void notifyHostJoined(String hostUsername) {
    synchronized (this.invitations) {
      // Only audio-only sessions send this. The first invitee whose raw address equals
      // hostUsername gets a hidden HostJoined message over the chat its invite used; if none
      // matches, nothing is sent.
      if (this.noVideo) {
        Iterator<ImRecipient> iterator = this.invitations.keySet().iterator();

        ImRecipient host;
        do {
          if (!iterator.hasNext()) {
            host = null;
            break;
          }

          host = iterator.next();
        } while (!Intrinsics.areEqual(host.getRawAddress(), hostUsername));

        if (host != null) {
          Object chat = this.invitedChats.get(host);
          // Never null for a key found in invitations, since inviteParticipants puts both maps
          // together.
          Intrinsics.checkNotNull(chat);
          this.meetingProcessor.sendHiddenMessage((ChatHandle) chat, this.meetingId, "HostJoined", false, hostUsername, null);
        }
      }
    }
  }

  public final void setState(MeetingState newState) {
    Intrinsics.checkNotNullParameter(newState, "<set-?>");
    this.state = newState;
  }

  public void noOp() {
  }

  /**
   * The display name goes through PrivacyHasher, so log lines carry no plain name, and hashCode
   * tells apart sessions that share an ID.
   */
  @Override
  public String toString() {
    StringBuilder builder = CommonUtils.newStringBuilder("<Meeting: ");
    builder.append(this.hashCode());
    builder.append(" ID: ");
    builder.append(this.meetingId);
    builder.append(" State: ");
    builder.append(this.state);
    builder.append(" Display Name: ");
    builder.append(PrivacyHasher.hashWithSalt(this.displayName));
    builder.append('>');
    return builder.toString();
  }

  /**
   * Pauses the meeting while a phone call is ringing or active and resumes it when the phone goes idle.
   */
  public void listenPhoneState() {
    PhoneStateListener callStateListener = this.phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        CommonUtils.logConcat("Call state changed: ", state, LOG);
        // The values 0, 1 and 2 are TelephonyManager's CALL_STATE_IDLE, CALL_STATE_RINGING and
        // CALL_STATE_OFFHOOK; any other value is ignored.
        if (state != 0) {
          if (state == 1 || state == 2) {
            MeetingSession meeting = MeetingSession.this;
            LOG.info("Pausing meeting " + meeting);
            meeting.meetingService.pauseCurrentMeeting();
          }
        } else {
          MeetingSession meeting = MeetingSession.this;
          LOG.info("Resuming meeting " + meeting);
          meeting.meetingService.resumeCurrentMeeting();
        }
      }
    };
    TelephonyManager telephony = this.telephonyManager;
    if (telephony != null) {
      // 32 is LISTEN_CALL_STATE. With no TelephonyManager the listener object is kept but never
      // registered.
      telephony.listen(callStateListener, 32);
    }
  }

  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }

  /**
   * When bit 0x40 of defaultsMask is set, a null password is passed on. For example, mask 0x41
   * drops the password, while 0x01 keeps it.
   */
  public MeetingSession(AppContext context, MeetingService meetingService, MeetingManager meetingProcessor,
                        String id, String displayName, boolean useAudioOnly, String password, int defaultsMask) {
    this(context, meetingService, meetingProcessor, id, displayName, useAudioOnly,
            (defaultsMask & 0x40) != 0 ? null : password);
  }

  static {
    LOG = new TaggedLogger(MeetingSession.class);
  }

  public static final TaggedLogger LOG;

  /**
   * Represents the invitation states that a participant of a meeting may be in.
   */
  public enum InvitationState {
    INVITED,
    INVITE_ACKNOWLEDGED,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    JOINED;
  }

  public enum MeetingState {
    UNKNOWN,
    INVITED,
    CANCELLED,
    JOINED,
    REJECTED,
    ENDED;
  }

  /**
   * Runs on the session handler 30 s after the latest invite batch. Invitees still INVITED are
   * only logged, except the uplift target, whose missing ack fails the uplift with
   * BACK_LEVEL_USER. An uplift target that acked but has not accepted is left pending.
   */
  public final class InvitationTimeoutTask implements Runnable {
    @Override
    public void run() {
      Map<ImRecipient, InvitationState> invitations = MeetingSession.this.invitations;
      InvitationState invited = InvitationState.INVITED;
      if (invitations.containsValue(invited)) {
        StringBuilder message = CommonUtils.newStringBuilder("Some invitations for meeting ");
        message.append(MeetingSession.this.meetingId);
        message.append(" were not delivered. ");
        message.append(MeetingSession.this.invitations);
        LOG.info(message.toString());
      }

      MeetingSession meeting = MeetingSession.this;
      ImRecipient upliftRecipient = meeting.upliftJid;
      if (upliftRecipient != null) {
        Map<ImRecipient, InvitationState> map = meeting.invitations;
        Intrinsics.checkNotNull(upliftRecipient);
        InvitationState upliftState = map.get(upliftRecipient);
        LOG.info("Call uplift state is " + upliftState);
        if (invited == upliftState) {
          MeetingSession.this.handleUpliftFailure(MeetingErrorType.BACK_LEVEL_USER);
        }
      }
    }
  }
}
