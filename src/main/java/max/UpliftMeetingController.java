/*
 * Moves an active native phone call into a meeting through the meeting SDK, in two server
 * requests. The constructor needs the cell call to be off-hook: it saves the speakerphone state,
 * hides join and leave tips and registers for cell-call-state broadcasts so that a dropped native
 * call cancels the attempt. startUplift sends the prepare request, whose success joins the meeting
 * and sends a hidden Accept message. The two UpliftAction callbacks given to the DialOutHandler
 * run executeUplift, which sends the execute request, and the success steps. Failures end in
 * terminate or cancelWithServerError, and tearDown writes FAILED unless uplifted was set.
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

public final class UpliftMeetingController extends BaseMeetingController implements UpliftListener {
    public static final TaggedLogger LOG = new TaggedLogger(UpliftMeetingController.class);
    /**
     * Registered in the constructor and unregistered by executeUplift and tearDown, so once
     * execution starts cell-call broadcasts no longer cancel the attempt.
     */
    public final LocalCellCallStateReceiver callStateReceiver;
    /**
     * Dial-out listener built with both UpliftAction callbacks; tearDown removes it from the
     * meeting service.
     */
    public final DialOutHandler stateMachine;
    /**
     * Cancels the uplift with CANCELLED when told the native call is no longer active.
     */
    public final AudioListener cellTracker;
    /**
     * Set only by the success callback; tearDown reads it to decide whether to write FAILED.
     */
    public boolean uplifted;
    /**
     * View model holding the uplift state, the saved speakerphone flag and the current address,
     * created on first use; synchronized so concurrent first reads share one instance.
     */
    public final Lazy lazyCallState;
    /**
     * Meeting identifier sent with both the prepare and the execute request.
     */
    public final String meetingId;

    /**
     * Leaves the meeting and runs the base terminate directly. This skips this class's terminate,
     * so no Cancel message is sent; tearDown is then run. The controller is then marked
     * inactive.
     */
    public static final void cancelWithServerError(UpliftMeetingController uplifeMeetingController) {
        uplifeMeetingController.meetingProcessor.leaveCurrentMeeting(null, true);
        uplifeMeetingController.superTerminate(MeetingErrorType.SERVER);
        uplifeMeetingController.tearDown();
        uplifeMeetingController.setActive(false);
    }

    /**
     * Second phase: stops listening for cell-call changes, sets CONNECTING_AUDIO and sends the
     * execute request; a failed request ends the meeting through onUpliftFailed with SERVER.
     */
    public final void executeUplift() {
        callStateReceiver.unregister();
        // Calls the base onPause directly because this class's own onPause is empty.
        super.onPause();

        getCallState2().setState(UpliftState.CONNECTING_AUDIO);
        final class ExecuteFailureHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object message) {
                LOG.warn("Uplift EXECUTE request to Rhino failed - tear down uplift attempt");
                UpliftMeetingController.this.onUpliftFailed(MeetingErrorType.SERVER);
                return Unit.INSTANCE;
            }

            ExecuteFailureHandler() {
                super(1);
            }
        }
        RhinoResponseHandler executeHandler = new RhinoResponseHandler(new ExecuteFailureHandler(), NoOpAction.INSTANCE);
        WorkRequestManager workRequestManager = context.getServices().getWorkRequestManager();
        RhinoRequestData rhinoRequestData = new RhinoRequestData(executeHandler, this.meetingId, getCallState2().currentAddress);
        Intrinsics.checkNotNullParameter(rhinoRequestData, "data");
        // The first argument differs from the one startUplift uses, and the success action is
        // NoOpAction, so a successful response changes nothing here.
        workRequestManager.kick(1073741824L, rhinoRequestData);
    }

    /**
     * Turns join and leave tips back on by clearing the no-tip setting the constructor set;
     * nothing happens when the SDK returns no settings helper.
     */
    public void enableParticipantJoinTips() {
        ZoomSdkManager manager = ZoomSdkManager.Companion.getInstance();
        ZoomSdkManager.LOG.info("Enable the participant joined meeting messages in the in-meeting UI");
        MeetingSettingsHelper settingsHelper = manager.zoomSdkWrapper.getMeetingSettingsHelper();
        if (settingsHelper != null) {
            settingsHelper.setNoUserJoinOrLeaveTipEnabled(false);
        }
    }

    @Override
    public void onUpliftSucceeded() {
        // Applies the speakerphone state that the constructor saved from the native call to the
        // meeting audio.
        boolean speakerphoneOn = this.getCallState2().isReady;
        CommonUtils.logConcatBool("Set speakerphone state in uplifted meeting to be: ", speakerphoneOn, LOG);
        ZoomSdkManager.Companion.getInstance().setSpeakerphone(speakerphoneOn);
    }

    /**
     * Normal failure path: goes through this class's terminate, so the hidden Cancel message is
     * sent and tearDown runs.
     */
    @Override
    public void onUpliftFailed(MeetingErrorType error) {
        Intrinsics.checkNotNullParameter(error, "error");
        LOG.info("Meeting uplift - ending the current meeting. Reason - " + error);
        this.terminate(error);
    }

    /**
     * Marks the controller inactive, reports a locked-device uplift event for the current call
     * when a session exists, and sets FAILED_DEVICE_LOCKED; it neither leaves the meeting nor
     * tears down.
     */
    @Override
    public void onDeviceLocked() {
        setActive(false);
        CallSession session = this.callSession;
        if (session != null) {
            session.callStateMonitor.reportEvent(session.callId, CallEvent.REMOTE_UPLIFTING_WHILE_LOCKED);
        }
        this.getCallState2().setState(UpliftState.FAILED_DEVICE_LOCKED);
    }

    /**
     * Left empty so the base class's pause and resume behaviour is skipped during an uplift.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * The first call creates the view model through the provider; later calls return the same
     * instance.
     */
    public final ChatViewModel getCallState2() {
        return (ChatViewModel) lazyCallState.getValue();
    }

    /**
     * Joins with audio off and with dial-in, dial-out and audio disconnect disabled in the SDK
     * options.
     */
    @Override
    public JoinMeetingOptions getJoinMeetingOptions() {
        JoinMeetingOptions meetingOptions = super.getJoinMeetingOptions();
        meetingOptions.no_audio = true;
        meetingOptions.no_dial_in_via_phone = true;
        meetingOptions.no_dial_out_to_phone = true;
        meetingOptions.no_disconnect_audio = true;
        return meetingOptions;
    }

    /**
     * The base tearDown runs last, after the dial-out listener is removed, broadcasts are stopped
     * and the state is set.
     */
    @Override
    public void tearDown() {
        meetingService.removeDialOutListener(stateMachine);
        callStateReceiver.unregister();
        if (!uplifted) {
            getCallState2().setState(UpliftState.FAILED);
        }
        super.tearDown();
    }

    /**
     * Order matters: tips are restored and the meeting is left before the base terminate, then the
     * recipient gets a hidden Cancel message and tearDown runs.
     */
    @Override
    public void terminate(MeetingErrorType reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.enableParticipantJoinTips();
        this.meetingProcessor.leaveCurrentMeeting(null, true);
        super.terminate(reason);
        this.meetingProcessor.sendHiddenMessage(this.recipient, this.meetingNumber, "Cancel", false, this.sender, null);
        this.tearDown();
    }

    /**
     * First phase: sends the prepare request. On success the state becomes STARTING_MEETING, the
     * meeting is joined and a hidden Accept message is sent; on failure the attempt is cancelled
     * with SERVER and no Cancel message.
     */
    @Override
    public void startUplift() {
        final class PrepareFailureHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object message) {
                LOG.warn("Uplift PREPARE request to Rhino failed - tear down uplift attempt");
                UpliftMeetingController.cancelWithServerError(UpliftMeetingController.this);
                return Unit.INSTANCE;
            }

            PrepareFailureHandler() {
                super(1);
            }
        }
        final class PrepareAcceptHandler extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                UpliftMeetingController.this.getCallState2().setState(UpliftState.STARTING_MEETING);
                UpliftMeetingController controller = UpliftMeetingController.this;
                controller.joinMeeting();
                controller.meetingProcessor.sendHiddenMessage(controller.recipient, controller.meetingNumber, "Accept", false, controller.sender, null);
                return Unit.INSTANCE;
            }

            PrepareAcceptHandler() {
                super(0);
            }
        }
        RhinoResponseHandler prepareHandler = new RhinoResponseHandler(new PrepareFailureHandler(), new PrepareAcceptHandler());
        WorkRequestManager workRequestManager = context.getServices().getWorkRequestManager();
        RhinoRequestData rhinoRequestData = new RhinoRequestData(prepareHandler, this.meetingId, getCallState2().currentAddress);
        Intrinsics.checkNotNullParameter(rhinoRequestData, "data");
        workRequestManager.kick(536870912L, rhinoRequestData);
    }

    /**
     * Must be created while the cell call is off-hook; otherwise the constructor itself ends the
     * attempt through onUpliftFailed with CANCELLED.
     */
    public UpliftMeetingController(AppContext appContext, MeetingService meetingService, MeetingManager meetingProcesor, MeetingChatHolder meetingChatHolder, String id, String from, String password, boolean isCallStart, boolean isPreview, int sentinel) {
        super(appContext, meetingService, meetingProcesor, meetingChatHolder, id, from, password, isCallStart, isPreview, sentinel);
        // Проверка входных параметров
        Intrinsics.checkNotNullParameter(appContext, "context");
        Intrinsics.checkNotNullParameter(meetingService, "meetingService");
        Intrinsics.checkNotNullParameter(meetingProcesor, "meetingProcessor");
        Intrinsics.checkNotNullParameter(meetingChatHolder, "chatHolder");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(from, "from");
        // UpliftAction 0 runs executeUplift and 1 runs the success steps; both go to the dial-out
        // handler.
        this.stateMachine = new DialOutHandler(this, new UpliftAction(0, this), new UpliftAction(1, this), meetingService, LOG);
        this.cellTracker = new AudioListener() {
            @Override
            public final void onInCallChanged(boolean isCall) {
                if (!isCall) {
                    UpliftMeetingController.this.onUpliftFailed(MeetingErrorType.CANCELLED);
                }
            }
        };

        // Инициализация 'lazyCallState'
        this.lazyCallState = LazyKt.lazy(
                LazyThreadSafetyMode.SYNCHRONIZED,
                new UpliftMeetingControllerChatViewModelProvider(this, null, null));


        // Created after cellTracker because the receiver forwards each broadcast to it.
        this.callStateReceiver = new LocalCellCallStateReceiver(cellTracker);
        this.callStateReceiver.register();

        // Проверка состояния звонка
        Object systemService = v9.a;
        systemService = appContext.getSystemService(TelephonyManager.class);
        Intrinsics.checkNotNull(systemService);
        // 2 is TelephonyManager.CALL_STATE_OFFHOOK, meaning a native call is in progress.
        if (((TelephonyManager) systemService).getCallState() == 2) {
            // Получение состояния динамика
            AudioManager audioManager = (AudioManager) this.context.getSystemService(AudioManager.class);
            Intrinsics.checkNotNull(audioManager);
            boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            // Saved so onUpliftSucceeded can apply the same speakerphone state in the meeting.
            getCallState2().isReady = isSpeakerphoneOn;
            String str = "Save off speakerphone state of native call being uplifted, is call on speakerphone: ";
            LOG.info(str + isSpeakerphoneOn);

            ZoomSdkManager manager = ZoomSdkManager.Companion.getInstance();
            ZoomSdkManager.LOG.info("Disable the participant joined meeting messages in the in-meeting UI");
            MeetingSettingsHelper settingsHelper = manager.zoomSdkWrapper.getMeetingSettingsHelper();
            if (settingsHelper != null) {
                // Tips stay hidden until success or terminate, where enableParticipantJoinTips
                // turns them back on.
                settingsHelper.setNoUserJoinOrLeaveTipEnabled(true);
            }

        } else { // Проверка состояния на не звонок
            LOG.warn("No longer in a call - tear down uplift attempt");
            // In this case terminate and tearDown run from inside the constructor.
            onUpliftFailed(MeetingErrorType.CANCELLED);
        }
        this.meetingId = id;
    }

    // Lets the static helper reach the base class terminate, bypassing this class's override.
    private void superTerminate(MeetingErrorType reason) {
        super.terminate(reason);
    }
}
