/*
 * Moves an ongoing cellular call into a meeting. The constructor saves the native call's
 * speakerphone state and hides join and leave tips, or fails at once if no call is active.
 * startUplift records the number to dial and sends PREPARE; if that succeeds, the base startUplift
 * runs, and once the meeting is joined, noOp dials out to that number. EXECUTE is sent only after
 * both the invitee's accept and the dial-out ringing, whichever comes last. onUpliftFailed and
 * cancel both end in handleUpliftFailure, which restores the tips and leaves the meeting.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingSettingsHelper;

public final class MeetingUpliftCall extends WaitingRoomMeeting implements UpliftListener {
    public static final TaggedLogger LOG6 = new TaggedLogger(MeetingUpliftCall.class);

    /**
     * Set only by the dial-out completion handler. When true, destroy() leaves the state alone and
     * onDisconnected destroys the call rather than cancelling it.
     */
    public boolean completed;

    public String dialNumber;
    
    /**
     * dialOutRinging and joinReceived together gate EXECUTE. Each side sets its own flag and
     * checks the other's, so EXECUTE is sent by whichever event arrives second.
     */
    public boolean dialOutRinging;

    public boolean joinReceived;

    public final AudioListener audioListener;

    public final LocalCellCallStateReceiver callStateObserver;

    public final DialOutListener dialOutListener;

    /**
     * The ChatViewModel is created on the first getState() call, under a lock, so concurrent first
     * calls share one instance. The constructor's own getState() calls already trigger it.
     */
    public final Lazy stateHolder = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new MeetingUpliftCallChatViewModelProvider(this, null, null));

    /**
     * Holds the uri constructor argument, which PREPARE and EXECUTE send as the meeting id in
     * place of the meetingId argument.
     */
    public final String meetingId2;

    public MeetingUpliftCall(AppContext appContext, MeetingService zoomSDKMeetingService, MeetingManager meetingProcessor, String uri, String meetingId, boolean virtualWaitingRoom) {
        super(appContext, zoomSDKMeetingService, meetingProcessor, uri, meetingId, virtualWaitingRoom);
        Intrinsics.checkNotNullParameter(appContext, "context");
        Intrinsics.checkNotNullParameter(zoomSDKMeetingService, "meetingService");
        Intrinsics.checkNotNullParameter(meetingProcessor, "meetingProcessor");
        Intrinsics.checkNotNullParameter(uri, "id");
        // Index 0 handles the dial-out ringing and index 1 its completion.
        this.dialOutListener = new DialOutListener(this, new DialOutHandler(0, this), new DialOutHandler(1, this), zoomSDKMeetingService, LOG6);

        this.meetingId2 = uri;

        // While this listener is registered, the end of the cell call tears the uplift down as
        // CANCELLED.
        this.audioListener = new AudioListener() {
            @Override
            public final void onInCallChanged(boolean inCall) {
                if (!inCall) {
                    MeetingUpliftCall.LOG6.warn("Cell call status changed, no longer in a call - tear down uplift attempt");
                    MeetingUpliftCall.this.onUpliftFailed(MeetingErrorType.CANCELLED);
                }
            }
        };

        this.callStateObserver = new LocalCellCallStateReceiver(audioListener);
        callStateObserver.register();

        // A call state of 2 is taken as an active call. Any other state fails the uplift as
        // CANCELLED straight from the constructor.
        if (((TelephonyManager) appContext.getSystemService(TelephonyManager.class)).getCallState() == 2) {
            boolean isCallOnSpeakerphone = ((AudioManager) this.context.getSystemService(AudioManager.class)).isSpeakerphoneOn();
            // isReady holds the native call's speakerphone flag until onUpliftSucceeded applies it
            // to the meeting.
            getState().isReady = isCallOnSpeakerphone;
            LOG6.info("Save off speakerphone state of native call being uplifted, is call on speakerphone: " + isCallOnSpeakerphone);
            ZoomSdkManager zoomSdkManager = ZoomSdkManager.Companion.getInstance();
            ZoomSdkManager.LOG.info("Disable the participant joined meeting messages in the in-meeting UI");
            MeetingSettingsHelper helper = zoomSdkManager.zoomSdkWrapper.getMeetingSettingsHelper();
            if (helper != null) {
                // Join and leave tips stay hidden during the uplift; restoreJoinLeaveTips turns
                // them back on after success or failure.
                helper.setNoUserJoinOrLeaveTipEnabled(true);
            }
        } else {
            LOG6.warn("No longer in a call - tear down uplift attempt");
            onUpliftFailed(MeetingErrorType.CANCELLED);
        }
    }

    @Override
    public void onUpliftSucceeded() {
        // Applies the speakerphone state saved in the constructor, so the meeting audio keeps the
        // native call's routing.
        boolean isReady = getState().isReady;
        CommonUtils.logConcatBool("Set speakerphone state in uplifted meeting to be: ", isReady, LOG6);
        ZoomSdkManager.Companion.getInstance().setSpeakerphone(isReady);
    }

    @Override
    public void onUpliftFailed(MeetingErrorType error) {
        Intrinsics.checkNotNullParameter(error, "error");
        LOG6.info("Meeting uplift failed - ending the meeting that was being set up. Reason - " + error);
        handleUpliftFailure(error);
    }

    @Override
    public void cancel() {
        handleUpliftFailure(MeetingErrorType.NATIVE_UPLIFT_CANCELLED);
    }

    @Override
    public void destroy() {
        this.meetingService.removeDialOutListener(this.dialOutListener);
        this.callStateObserver.unregister();
        // Destroying without a completed dial-out marks the uplift FAILED. Removing the listener
        // and the observer first stops late dial-out or cell-call events from acting on a
        // destroyed call.
        if (!this.completed) {
            getState().setState(UpliftState.FAILED);
        }
        super.destroy();
    }

    @Override
    public JoinMeetingOptions buildJoinOptions() {
        // The base options are kept and only the four audio and phone flags are forced on, so this
        // join opens no audio path of its own.
        JoinMeetingOptions options = super.buildJoinOptions();
        options.no_audio = true;
        options.no_dial_in_via_phone = true;
        options.no_dial_out_to_phone = true;
        options.no_disconnect_audio = true;
        return options;
    }

    @Override
    public void onDisconnected() {
        // Before completion, a disconnect cancels through handleUpliftFailure. After completion
        // the call is destroyed.
        if (!this.completed) {
            cancel();
        } else {
            destroy();
        }
    }

    @Override
    public void handleUpliftFailure(MeetingErrorType reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        restoreJoinLeaveTips();
        this.meetingProcessor.leaveCurrentMeeting(null, true);
        super.handleUpliftFailure(reason);
        // super.cancel() is called directly because this class's cancel() would re-enter
        // handleUpliftFailure.
        super.cancel();
    }

    @Override
    public void startUplift(final String str) {
        Intrinsics.checkNotNullParameter(str, "imAddress");
        LOG6.info("Inviting " + str + " to uplift, sending PREPARE message to Rhino");
        // The meeting dials out to the number of the call being moved.
        this.dialNumber = getState().phoneNumberLive.getValue();

        final class PrepareFailedHandler extends Lambda implements Function1 {
            PrepareFailedHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object response) {
                LOG6.warn("Uplift PREPARE request to Rhino failed - tear down uplift attempt");
                MeetingUpliftCall.this.onUpliftFailed(MeetingErrorType.SERVER);
                return Unit.INSTANCE;
            }
        }

        final class PrepareSucceededHandler extends Lambda implements Function0 {
            PrepareSucceededHandler() {
                super(0);
            }

            @Override
            public Object invoke() {
                MeetingUpliftCall.super.startUplift(str);
                return Unit.INSTANCE;
            }
        }

        // On success, the base startUplift continues with the same address; on failure, the uplift
        // is torn down as SERVER.
        RequestCallbacks callbacks = new RequestCallbacks(new PrepareSucceededHandler(), new PrepareFailedHandler());

        WorkRequestManager requestManager = this.context.getQueueHolder().getWorkManager();
        String meetingId = this.meetingId2;
        String address = getState().currentAddress;
        RhinoRequestData requestData = new RhinoRequestData(callbacks, meetingId, address);
        Intrinsics.checkNotNullParameter(requestData, "data");
        // The request is queued through the work manager with these callbacks, the meeting id and
        // the current address. Nothing further happens here until a callback runs.
        requestManager.kick(536870912L, requestData);
    }

    /** Joined: the meeting dials out to the call's number, which EXECUTE moves the call onto. */
    @Override
    public void noOp() {
        super.noOp();
        LOG6.info("Joined meeting for uplift, dial out to " + this.dialNumber);
        this.meetingService.dialOutUser(this.dialNumber, this.displayName, false);
    }

    /** The invitee's Accept is the JOIN that EXECUTE waits for, with the dial-out ringing. */
    @Override
    public void handleAccept(String from) {
        this.joinReceived = true;
        // Example: if the accept comes first, joinReceived is set while ringing is still false, so
        // nothing is sent; the later ringing sees joinReceived and sends EXECUTE.
        if (this.dialOutRinging) {
            LOG6.info("Received JOIN, send EXECUTE to Rhino for meeting uplift");
            sendExecuteRequest();
        }
        super.handleAccept(from);
    }

    /** EXECUTE accepted: the provider moves the call onto the dial-out, whose completion ends the uplift. */
    public void onUpliftExecuted() {
        LOG6.info("Uplift EXECUTE accepted by Rhino, waiting for the dial-out to complete");
        // At this point onUpliftSucceeded only restores the speakerphone state; the uplift becomes
        // SUCCESS later, in the dial-out completion handler.
        onUpliftSucceeded();
    }

    public void restoreJoinLeaveTips() {
        ZoomSdkManager zoomSdkManager = ZoomSdkManager.Companion.getInstance();
        ZoomSdkManager.LOG.info("Enable the participant joined meeting messages in the in-meeting UI");
        MeetingSettingsHelper helper = zoomSdkManager.zoomSdkWrapper.getMeetingSettingsHelper();
        if (helper != null) {
            helper.setNoUserJoinOrLeaveTipEnabled(false);
        }
    }

    /**
     * Left empty because cell-call changes reach this class through callStateObserver.
     */
    @Override
    public void listenPhoneState() {
    }

    public final void sendExecuteRequest() {
        LOG6.info("Sending EXECUTE request to Rhino as part of the uplift attempt");
        // The shared state moves to CONNECTING_AUDIO before the request is queued; the dial-out
        // completion later sets SUCCESS.
        getState().setState(UpliftState.CONNECTING_AUDIO);

        final class ExecuteFailedHandler extends Lambda implements Function1 {
            ExecuteFailedHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object response) {
                LOG6.warn("Uplift EXECUTE request to Rhino failed - tear down uplift attempt");
                MeetingUpliftCall.this.onUpliftFailed(MeetingErrorType.SERVER);
                return Unit.INSTANCE;
            }
        }

        final class ExecuteSucceededHandler extends Lambda implements Function0 {
            ExecuteSucceededHandler() {
                super(0);
            }

            @Override
            public Object invoke() {
                MeetingUpliftCall.this.onUpliftExecuted();
                return Unit.INSTANCE;
            }
        }

        // Success goes to onUpliftExecuted. Failure tears the uplift down as SERVER, just as a
        // failed PREPARE does.
        RequestCallbacks callbacks = new RequestCallbacks(new ExecuteSucceededHandler(), new ExecuteFailedHandler());

        WorkRequestManager requestManager = this.context.getQueueHolder().getWorkManager();
        String meetingId = this.meetingId2;
        String address = getState().currentAddress;
        RhinoRequestData requestData = new RhinoRequestData(callbacks, meetingId, address);
        Intrinsics.checkNotNullParameter(requestData, "data");
        requestManager.kick(1073741824L, requestData);
    }

    public final ChatViewModel getState() {
        // Every call reads the same lazily created ChatViewModel held by stateHolder.
        return (ChatViewModel) this.stateHolder.getValue();
    }
}
