package max;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.SparseArray;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import org.koin.java.KoinJavaComponent;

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
    public final CallManager2 callManager = KoinJavaComponent.get(CallManager2.class);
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
        readCallIds(getIntent());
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
        mergedCallId = intent.getIntExtra("MERGED_CALL_ID", -1);
        activeCall = callManager.getCall(activeCallId);
        heldCall = callManager.getCall(heldCallId);
        mergedCall = callManager.getCall(mergedCallId);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        accountInterface = getServiceApi();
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
        if (proximityHelper != null) {
            proximityHelper.destroy();
        }
        super.onDestroy();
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
        if (pendingHangupCheck != null) {
            handler.removeCallbacks(pendingHangupCheck);
            pendingHangupCheck = null;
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
}
