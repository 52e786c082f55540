/*
 * Serves as the SIP manager when calls run on the cellular dialer. Each SIP event handler only
 * logs through ignore, and the call-tracker and audio-router getters return null. The VoIP-capable
 * and binding-active checks report false. The only live state is the listener list and the
 * TelephonyManager, which answers whether a call is in progress. Listeners hear INACTIVE as soon
 * as they are added, and onDestroy cancels the superclass's retry alarm and empties the list.
 */
package max;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIP manager MeetingSipCore creates when native voice is active or VoIP calling is off.
 * Calls then go over the phone's own dialler, so there is no SIP stack, call tracker or audio
 * router: SIP call and registration intents are logged and dropped, registration stays INACTIVE,
 * and PPS configuration is still fetched and refreshed through PPSConfigManager.
 */
public final class NativeVoiceSipManager extends PPSConfigManager implements QualityNotifier {
    /**
     * Shared by all instances; each ignored event writes one info line through it.
     */
    public static final TaggedLogger LOG = new TaggedLogger(NativeVoiceSipManager.class);

    /**
     * Guarded by this instance's monitor. addListener, removeListener and onDestroy each touch it
     * only under synchronized.
     */
    private final List<RegistrationListener> listeners = new ArrayList<>();
    /**
     * May be null if the system service is unavailable; isCallInProgress checks for that.
     */
    private final TelephonyManager telephonyManager;

    public NativeVoiceSipManager(AppContext context) {
        // The superclass sets up PPS fetching for this context before the TelephonyManager is
        // taken from the application context.
        super(context);
        this.telephonyManager = context.getApplicationContext().getSystemService(TelephonyManager.class);
    }

    /**
     * Common sink for the SIP entry points: it logs the event name and nothing else, so callers
     * get no error and no state changes.
     */
    private void ignore(String what) {
        LOG.info("Ignore " + what + ": native voice has no SIP stack");
    }

    @Override
    public boolean isVoipCapable() {
        return false;
    }

    /** A native call is in progress while the phone is ringing or off hook. */
    @Override
    public boolean isCallInProgress() {
        // A null TelephonyManager reads as no call in progress.
        return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** New PPS data has nothing to reconfigure without a SIP stack. */
    @Override
    public void applyConfigUpdate() {
        LOG.info("PPS data updated; nothing to reconfigure for native voice");
    }

    @Override
    public synchronized void addListener(RegistrationListener listener) {
        // Adding the same listener twice keeps one entry, because contains compares with equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Called on every add, even when the listener was already present, so each caller hears
        // INACTIVE at once. No other method here notifies listeners.
        listener.onRegistrationStateChanged(NotificationState.INACTIVE);
    }

    @Override
    public synchronized void removeListener(RegistrationListener listener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener);
    }

    @Override
    public void onResolveCalls(Intent intent) { ignore("resolve calls"); }

    @Override
    public void handleUnregister(boolean userInitiated) { ignore("unregister"); }

    @Override
    public void handleTransportFailure() { ignore("transport failure"); }

    @Override
    public void handleAccountRemoved(Intent intent) { ignore("account removed"); }

    @Override
    public void handleConnectivityChange() { ignore("connectivity change"); }

    @Override
    public void hangUpAllCalls() { ignore("hang up all calls"); }

    /**
     * Only the event's string form is logged; nothing is cancelled.
     */
    @Override
    public void cancelPersistentCallEvent(int callId, CallEvent callEvent) { ignore("cancel call event " + callEvent); }

    @Override
    public void updateMediaState(Intent intent) { ignore("media state"); }

    @Override
    public void enterCall() { ignore("enter call"); }

    @Override
    public AudioRouteManager getAudioRouter() {
        // Null rather than a router object, so callers must check before routing audio.
        return null;
    }

    @Override
    public void handleCallAccept(Intent intent) { ignore("call accept"); }

    @Override
    public void handleUserPresent() { ignore("user present"); }

    @Override
    public void mergeCalls(Intent intent) { ignore("merge calls"); }

    @Override
    public void handleIncomingCall(Intent intent) { ignore("incoming SIP call"); }

    @Override
    public void storeLocalAddress(Intent intent) { ignore("local address"); }

    @Override
    public void handleCallHold(Intent intent) { ignore("call hold"); }

    @Override
    public void handleMute(Intent intent) { ignore("mute"); }

    @Override
    public void makeCall2(Intent intent) { ignore("SIP call request"); }

    @Override
    public void returnToCall(Intent intent) { ignore("return to call"); }

    @Override
    public void handleDropOthers(Intent intent) { ignore("drop others"); }

    @Override
    public void exitCall() { ignore("exit call"); }

    @Override
    public void backgroundCall(Intent intent) { ignore("background call"); }

    @Override
    public void handleCallState(Intent intent) { ignore("call state"); }

    @Override
    public void attendedTransfer(Intent intent) { ignore("attended transfer"); }

    @Override
    public void markAudioPresence(int id, boolean hadAudio) { ignore("audio presence"); }

    @Override
    public void handleMediaButton(Intent intent) { ignore("media button"); }

    /**
     * Like the other handlers, it logs the event's string form and drops it.
     */
    @Override
    public void dispatchCallEvent(int callId, CallEvent event) { ignore("call event " + event); }

    @Override
    public void handleRegState(Intent intent) { ignore("registration state"); }

    @Override
    public void handleCallEnd(Intent intent) { ignore("call end"); }

    @Override
    public boolean wasDestroyedOnCreate() {
        return false;
    }

    @Override
    public void handleHangup(Intent intent) { ignore("hang up"); }

    @Override
    public void handleAnswerCall(Intent intent) { ignore("answer call"); }

    /** Drops any pending PPS retry or refresh alarm. */
    @Override
    public void onDestroy() {
        LOG.info("onDestroy " + this);
        cancelRetryAlarm();
        // Clearing takes the same lock as add and remove, so it cannot interleave with a
        // concurrent addListener.
        synchronized (this) {
            listeners.clear();
        }
    }

    @Override
    public boolean isBindingActive() {
        // No engine binding is held, so this always reports false.
        return false;
    }

    @Override
    public void handleRegisterRequest() { ignore("register request"); }

    @Override
    public void handleForegroundCall(Intent intent) { ignore("foreground call"); }

    @Override
    public VoipCallTracker getCallManager() {
        // Null, so callers must handle the absence of a call tracker.
        return null;
    }
}
