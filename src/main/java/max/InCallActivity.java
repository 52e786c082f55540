package max;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;
import com.cysadex.pjsip.PJSUA;
import com.cysadex.call.frontend.DTMFButtonView;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import android.preference.PreferenceManager;
import org.koin.java.KoinJavaComponent;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import com.cysadex.engine.AppService;

/**
 * Base of the audio and video call screens. It holds the IDs and sessions of the active, held and
 * merged calls (read from the intent's CALL_ID, HELD_CALL_ID and MERGED_CALL_ID extras), the
 * shared helpers, and the hooks the two screens fill in.
 */
public abstract class InCallActivity extends AppServiceBindingActivity implements ProximityInterface {
    public static final TaggedLogger LOG = new TaggedLogger(InCallActivity.class);

    /** The inflated screen, set by initViews. */
    public View storedContentView;
    /** The button that closes the DTMF keypad; looked up when clicked. */
    public View hideKeypadButton;
    public ProximityHelper proximityHelper;
    public TextView callStatusText;
    public TextView callTimeView;
    /** The DTMF keypad pop-up; null until a screen creates it. */
    public PopupWindow dtmfPopup;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Toaster toaster;
    public PermissionManager permissionManager;
    public InCallButtonController callButtonController;
    public final AnalyticsTracker analyticsLogger = KoinJavaComponent.get(AnalyticsTracker.class);
    /** The running engine's call manager, which the in-call screens show and control. */
    public final VoipCallTracker callManager = (VoipCallTracker) KoinJavaComponent.get(AppContext.class).getCallTracker();
    /** Caller lookup results by call ID. */
    public SparseArray<ContactLookupResult> contactResults = new SparseArray<>();
    public AccountInterface accountInterface;
    public AccountCallsInfo accountCallsInfo;

    public int activeCallId = -1;
    public int heldCallId = -1;
    public int mergedCallId = -1;
    public CallSession activeCall;
    public CallSession heldCall;
    public CallSession mergedCall;
    /** 1 while the active call is still being set up. */
    public int callState;

    public boolean isScreenLocked;
    public boolean isSwappingCalls;
    public boolean isVideoBlocked;
    public boolean transferFlag;
    public boolean videoStartPending;
    /** elapsedRealtime of the last uplift start and failure; 0 when none. */
    public long upliftStartTime;
    public long upliftFailedTime;
    public String imAddress;
    public String contactName;
    public String displayName;
    /** The hangup check that is posted and not yet run; null when none is pending. */
    public Runnable pendingHangupCheck;
    /** The service binder; null until the service connects. */
    public ServiceBinderInterface callService;
    /** The meeting controller from the service; null until the service connects. */
    public MeetingController meetingInterface;
    /** Looks up the caller details of the calls on screen. */
    public final LookupHandler lookupHandler = new LookupHandler();
    /** The meeting uplift under way; null when none. */
    public MeetingController.ScheduledTask pendingTimer;
    /** The call jump under way; null when none was started. */
    public CallSwitch callSwitch;

    /** A call jump: in progress from its start until its result or timeout. */
    public static final class CallSwitch {
        public boolean isInProgress = true;
    }

    /** Message 0 carries the lookup key of the active call; removing it cancels the lookup. */
    public final class LookupHandler extends Handler {
        public LookupHandler() {
            super(Looper.getMainLooper());
        }

        public void requestLookup(String key) {
            removeMessages(0);
            sendMessage(obtainMessage(0, key));
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what != 0 || activeCall == null) {
                return;
            }
            ContactLookupResult result = contactResults.get(activeCallId);
            if (result == null) {
                result = new ContactLookupResult();
                contactResults.put(activeCallId, result);
            }
            result.setNumber((String) msg.obj);
            if (result.getDisplayName() == null) {
                result.setDisplayName(activeCall.getDisplayName());
            }
            result.complete();
            updateCallContactDetails(activeCall);
            // The caller's chat address, which the meeting button invites when the call becomes a meeting.
            java.util.List<String> chatAddresses = KoinJavaComponent.get(ContactNameFormatter.class).getChatAddresses((String) msg.obj, true);
            setImAddress(chatAddresses.isEmpty() ? null : chatAddresses.get(0));
        }
    }

    /** Inflates the screen's layout and looks up its views. */
    public abstract void initViews();

    public abstract void configureWindowFlags();

    public abstract void onCallEvent(CallEvent callEvent, int callId);

    public abstract void onCallEventCancelled(CallEvent callEvent, int callId);

    public abstract void setupAudioRouteListener();

    public abstract void showIncomingCall();

    public abstract void showOnHoldCall();

    public abstract void onScreenLocked();

    public abstract void onScreenUnlocked();

    public abstract ResultReceiver createJumpResultReceiver();

    public abstract void onUpliftWhileLocked();

    public abstract void updateAudioRouteUi();

    public abstract void onCallEnded();

    public abstract void onMergeCallsRequested();

    public abstract void updateCallUi();

    /** "Audio" or "Video", used as the analytics call type. */
    public abstract String getCallType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toaster = new Toaster(this);
        permissionManager = new PermissionManager(this, this instanceof PermissionCallback ? (PermissionCallback) this : null);
        callButtonController = new InCallButtonController(this);
        configureWindowFlags();
        initViews();
        callStatusText = findViewById(R.id.callStatus);
        readCallIds(getIntent());
        callStateReceiver.register();
        callEventReceiver.register();
        callEventCancelledReceiver.register();
    }

    /** The engine's call quality events: for one call (CALL_ID) or, without one, for all calls (-2). */
    private final LocalReceiver callEventReceiver = new LocalReceiver("NotifyPersistentCallEvent") {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            onCallEvent((CallEvent) intent.getSerializableExtra("CallEvent"), intent.getIntExtra("CALL_ID", -2));
        }
    };

    private final LocalReceiver callEventCancelledReceiver = new LocalReceiver("CancelPersistentCallEvent") {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            onCallEventCancelled((CallEvent) intent.getSerializableExtra("CallEvent"), intent.getIntExtra("CALL_ID", -2));
        }
    };

    /** The SIP state changes of the calls (pjsip.CALL_STATE); those of the active call are shown. */
    private final LocalReceiver callStateReceiver = new LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE") {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent.getIntExtra("CALL_ID", -1) == activeCallId) {
                showCallState(intent.getIntExtra("CALL_STATE", 6));
            }
        }
    };

    /** Shows the active call's length in callTimeView, once a second while the call is up. */
    private final Runnable callTimeTicker = new Runnable() {
        @Override
        public void run() {
            if (callTimeView != null && activeCall != null) {
                callTimeView.setText(android.text.format.DateUtils.formatElapsedTime(activeCall.getCallLength() / 1000));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Keeps callState and the buttons in step with the active call's SIP state: early (3), the
     * other set-up states (1, 2, 4), confirmed (5, the buttons work) or disconnected (6).
     */
    public void showCallState(int state) {
        callState = state;
        if (state == 3) {
            showOnHoldCall();
        } else if (state == 5) {
            callButtonController.setCallState(InCallButtonController.CallState.ACTIVE);
            handler.removeCallbacks(callTimeTicker);
            handler.post(callTimeTicker);
        } else if (state == 6) {
            cancelPendingTimers();
        } else if (state > 0) {
            showIncomingCall();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readCallIds(intent);
    }

    /** Takes the call IDs from the intent and looks up their sessions. */
    private void readCallIds(Intent intent) {
        activeCallId = intent.getIntExtra("CALL_ID", -1);
        heldCallId = intent.getIntExtra("HELD_CALL_ID", -1);
        // With a call on hold beside the active one, the screen swaps, merges and transfers them.
        isSwappingCalls = heldCallId != -1;
        mergedCallId = intent.getIntExtra("MERGED_CALL_ID", -1);
        activeCall = callManager.getCall(activeCallId);
        heldCall = callManager.getCall(heldCallId);
        mergedCall = callManager.getCall(mergedCallId);
        if (activeCall != null) {
            showCallState(activeCall.getState());
            lookupHandler.requestLookup(activeCall.contactKey());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        accountInterface = serviceApi;
        callService = (ServiceBinderInterface) service;
        meetingInterface = callService.getMeetingController();
        setupAudioRouteListener();
    }

    @Override
    public void onProximityChanged(boolean locked) {
        if (locked) {
            onScreenLocked();
        } else {
            onScreenUnlocked();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        callStateReceiver.unregister();
        callEventReceiver.unregister();
        callEventCancelledReceiver.unregister();
        if (proximityHelper != null) {
            proximityHelper.destroy();
        }
        if (dtmfPopup != null && dtmfPopup.isShowing()) {
            dtmfPopup.dismiss();
        }
        super.onDestroy();
    }

    /** Makes the DTMF keypad pop-up once the screen's content exists: each key sends its digit on the active call. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (dtmfPopup == null) {
            ViewGroup pad = (ViewGroup) getLayoutInflater().inflate(R.layout.in_call_dtmf_pad, null);
            for (int row = 0; row < pad.getChildCount(); row++) {
                ViewGroup keys = (ViewGroup) pad.getChildAt(row);
                for (int key = 0; key < keys.getChildCount(); key++) {
                    DTMFButtonView button = (DTMFButtonView) keys.getChildAt(key);
                    button.setOnClickListener(v -> {
                        PJSUA pjsua = PJSUA.getInstanceOrNull();
                        if (pjsua != null && activeCallId != -1) {
                            pjsua.sendDTMF(activeCallId, button.getNumberValue());
                        }
                    });
                }
            }
            dtmfPopup = new PopupWindow(pad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final PopupWindow getPopupWindow() {
        return dtmfPopup;
    }

    public final AudioRouteManager getAudioRouteManager() {
        return callManager.audioRouteManager;
    }

    public final AnalyticsTracker getAnalyticsLogger() {
        return analyticsLogger;
    }

    public final AnalyticsTracker getAnalyticsTracker() {
        return analyticsLogger;
    }

    public void setImAddress(String callImAddress) {
        imAddress = callImAddress;
    }

    /** Shows or hides the DTMF keypad pop-up anchored to the screen. */
    public void setDtmfPadVisible(boolean visible) {
        if (dtmfPopup == null) {
            return;
        }
        if (visible && !dtmfPopup.isShowing()) {
            dtmfPopup.showAtLocation(storedContentView, android.view.Gravity.BOTTOM, 0, 0);
        } else if (!visible && dtmfPopup.isShowing()) {
            dtmfPopup.dismiss();
        }
        callButtonController.updateButtonStates();
    }

    /** Stops the pending hangup check and the call timers once the call has gone down. */
    public void cancelPendingTimers() {
        handler.removeCallbacks(callTimeTicker);
        if (pendingHangupCheck != null) {
            handler.removeCallbacks(pendingHangupCheck);
            pendingHangupCheck = null;
        }
        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }
    }

    /** Asks the service to hang up the active call. */
    public void onHangupClicked(View view) {
        Intent intent = new Intent(this, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.HANGUP");
        intent.putExtra("CALL_ID", activeCallId);
        startService(intent);
    }

    /** Asks the service to flip the mute of the active call. */
    public void onMuteClicked(View view) {
        Intent intent = new Intent(this, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.MUTE");
        intent.putExtra("CALL_ID", activeCallId);
        intent.putExtra("MUTE", !(activeCall != null && activeCall.isMuted()));
        startService(intent);
    }

    /** Switches the call audio between the speaker and the earpiece. */
    public void onSpeakerClicked(View view) {
        AudioRouteManager routes = getAudioRouteManager();
        routes.setRoute(routes.audioManager.isSpeakerphoneOn() ? AudioRoute.EARPIECE : AudioRoute.SPEAKER);
        callButtonController.updateButtonStates();
    }

    public void activateCallUi() {
        updateCallUi();
    }

    /** Options for the call screen, read from the default preferences. */
    public CallScreenOptions callScreenOptions() {
        return new CallScreenOptions(PreferenceManager.getDefaultSharedPreferences(this));
    }

    public CosFeatureGate callSettings() {
        return KoinJavaComponent.get(CosFeatureGate.class);
    }

    public boolean isCallJumpAllowed() {
        return callSettings().getCosSettings().cos.isCallJumpAllowed;
    }

    /** True when the active call is connected and may be jumped to the mobile. */
    public boolean hasSwitchableCall() {
        return activeCall != null && activeCall.isConnected() && isCallJumpAllowed();
    }

    /** The text for a call event: the matching quality problem's description, else its own string. */
    public String callEventText(CallEvent event) {
        for (QualityProblem problem : QualityProblem.values()) {
            if (problem.getEvent() == event) {
                return problem.getDescription(this);
            }
        }
        switch (event) {
            case CPU_BOUND:
                return getString(R.string.call_event_cpu_bound);
            case MOVED_NETWORKS:
                return getString(R.string.call_event_moved_networks);
            case CHANGED_WIFI_ACCESS_POINT:
                return getString(R.string.call_event_changed_wifi_access_point);
            case EXTRA_REMOTE_IDENTITY_CHANGE:
                return getString(R.string.call_event_remote_identity_changed);
            default:
                return getString(R.string.call_event_remote_uplifting_while_locked);
        }
    }

    public void showCallEventToast(CallEvent event) {
        toaster.showToast(callEventText(event));
    }

    /** Takes a call's caller details into the screen; the merged call's name goes to its view. */
    public void updateCallContactDetails(CallSession call) {
        if (call == null) {
            return;
        }
        ContactLookupResult result = contactResults.get(call.callId);
        String name = result != null && result.getDisplayName() != null ? result.getDisplayName() : call.getDisplayName();
        if (call == activeCall) {
            displayName = name;
            contactName = result != null ? result.getContactName() : null;
        } else if (call == mergedCall) {
            View merged = findViewById(R.id.mergedContactName);
            if (merged instanceof TextView) {
                ((TextView) merged).setText(name);
            }
        }
    }

    /** Tells the call manager whether local video is being sent on the active call. */
    public void sendVideoEnabledBroadcast(boolean enabled) {
        Intent intent = new Intent("video_enabled");
        intent.putExtra("CALL_ID", activeCallId);
        intent.putExtra("is_video_enabled", enabled);
        BroadcastSender.getInstance(this).sendBroadcast(intent);
    }

    public void setLocalVideoEnabled(boolean enable) {
        sendVideoEnabledBroadcast(enable);
    }

    /** Posts a hangup check; the screens that need one override this. */
    public void scheduleHangupCheck() {
    }

    /**
     * Jumps the active call to the configured mobile number. The result reaches the receiver from
     * createJumpResultReceiver as the JumpResult ordinal.
     */
    public void jumpCall() {
        final ResultReceiver receiver = createJumpResultReceiver();
        if (callService == null || activeCall == null) {
            receiver.send(JumpResult.FAILED.ordinal(), null);
            return;
        }
        callSwitch = new CallSwitch();
        String number = AccountTypes.getString("mobilenumber", "");
        String sipCallId = activeCall.getSipCallId();
        CallJumper.Companion.getInstance().startJump(callService.getAppContext().getJumpServices().getJumpClient(),
                number, sipCallId == null ? "" : sipCallId, receiver);
    }

    /** Keeps the jump marked as in progress for 30 s more after no response, then clears it. */
    public void startCallSwitchTimeout() {
        final CallSwitch current = callSwitch != null ? callSwitch : new CallSwitch();
        callSwitch = current;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                current.isInProgress = false;
            }
        }, 30000);
    }

    public void onCallJumpFinished() {
        if (callSwitch != null) {
            callSwitch.isInProgress = false;
        }
        callButtonController.updateButtonStates();
    }
}
