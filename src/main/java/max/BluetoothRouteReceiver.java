/*
 * Keeps the audio route in step with Bluetooth headset and SCO audio broadcasts.
 * setScoConnection(true) marks all three state fields CONNECTING, registers this receiver and
 * starts SCO. setScoConnection(false) marks them DISCONNECTED, unregisters the receiver and stops
 * SCO. Both do nothing while the adapter is missing or switched off. onReceive folds SCO and
 * headset audio broadcasts into scoState and headsetState, then derives currentState and asks the
 * route manager for Bluetooth, the previous route or the earpiece. receiverRegistered, guarded by
 * lock, stops repeated connect or disconnect calls from registering twice or unregistering a
 * receiver that is not registered.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Tracks Bluetooth headset and SCO audio state and switches the audio route accordingly.
 */
public final class BluetoothRouteReceiver extends BroadcastReceiver {
    public static final TaggedLogger LOG = new TaggedLogger(BluetoothRouteReceiver.class);

    public final Context context;
    public final AudioRouteManager arm;
    /**
     * Null when the device has no Bluetooth; isBluetoothEnabled treats null as disabled, so
     * setScoConnection then does nothing.
     */
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Guards only receiverRegistered inside registerReceivers and unregisterReceivers; the state
     * fields are read and written without it.
     */
    public final Object lock;
    public final AudioManager audioManager;
    /**
     * Last state from an SCO audio broadcast. Like the two fields below, it starts null until
     * setScoConnection or onReceive sets it, and null counts as neither connected nor connecting.
     */
    public BluetoothState scoState;
    /**
     * Last state from the headset AUDIO_STATE_CHANGED broadcast, or the CONNECTING or DISCONNECTED
     * value written by setScoConnection.
     */
    public BluetoothState headsetState;
    /**
     * Within this class, setScoConnection sets this to CONNECTING or DISCONNECTED, and onReceive
     * sets it to DISCONNECTING or CONNECTED.
     */
    public BluetoothState currentState;
    public boolean scoActive;
    public boolean receiverRegistered;

    public BluetoothRouteReceiver(Context context, AudioRouteManager arm) {
        // context must be nonnull
        Intrinsics.checkNotNullParameter(context, "context");

        // arm must be nonnull
        Intrinsics.checkNotNullParameter(arm, "arm");

        this.context = context;
        final Object systemService = context.getSystemService(AudioManager.class);
        // Construction fails if the platform returns no AudioManager, so audioManager is never
        // null afterwards.
        Intrinsics.checkNotNull(systemService);
        this.audioManager = (AudioManager) systemService;
        this.arm = arm;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.lock = new Object();
    }

    /**
     * Builds the second of the two filters. Only the headset and A2DP connection changes, the
     * headset audio state and SCO_AUDIO_STATE_UPDATED drive routing in onReceive; the other
     * actions are only logged.
     */
    public final IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        intentFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        return intentFilter;
    }

    public final boolean isBluetoothEnabled() {
        final BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public final void registerReceivers() {
        Object lock = this.lock;
        synchronized (lock) {
            if (!this.receiverRegistered) {
                // The same receiver is registered twice with separate filters; the single
                // unregisterReceiver call in unregisterReceivers removes it from both.
                this.context.registerReceiver(this, new IntentFilter("android.media.SCO_AUDIO_STATE_CHANGED"));
                this.context.registerReceiver(this, this.createIntentFilter());
                this.receiverRegistered = true;
            }
        }
    }

    public final void setScoConnection(final boolean connect) {
        if (this.isBluetoothEnabled()) {
            if (connect) {
                LOG.info(CommonUtils.newStringBuilder("Connecting to bluetooth in state: ").append(this.currentState).toString());
                // Marking all three CONNECTING first matters for early broadcasts: an SCO
                // broadcast of 0 sets scoState to DISCONNECTING, but headsetState is still
                // CONNECTING, so onReceive takes the still-connecting branch instead of the
                // disconnect fallback.
                this.headsetState = this.scoState = (this.currentState = BluetoothState.CONNECTING);
                // Registered before startBluetoothSco so that the state broadcasts started by that
                // call are received.
                this.registerReceivers();
                try {
                    this.audioManager.startBluetoothSco();
                } catch (final NullPointerException ex) {
                    LOG.error("Handle known exception, assume no Bluetooth device");
                }
                // Reached even after the caught exception, so SCO is flagged on whether or not
                // starting it succeeded.
                this.audioManager.setBluetoothScoOn(true);
                return;
            }
            LOG.info(CommonUtils.newStringBuilder("Disconnect bluetooth in state: ").append(this.currentState).toString());
            this.headsetState = BluetoothState.DISCONNECTED;
            this.scoState = BluetoothState.DISCONNECTED;
            this.currentState = BluetoothState.DISCONNECTED;
            // Unregistered before SCO is stopped, so the broadcasts caused by stopping never reach
            // onReceive; no route is changed on this path.
            this.unregisterReceivers();
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.stopBluetoothSco();
        }
    }

    public final void unregisterReceivers() {
        Object lock = this.lock;
        synchronized (lock) {
            if (this.receiverRegistered) {
                this.context.unregisterReceiver(this);
                this.receiverRegistered = false;
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        final String action = intent.getAction();
        // Read before any state changes, so the fallbacks below reuse the route that was active
        // when the broadcast arrived.
        final AudioRoute currentRoute = this.arm.currentRoute;
        LOG.logIntent("Bluetooth", intent, true);
        if (Intrinsics.areEqual(action, "android.media.SCO_AUDIO_STATE_CHANGED") || Intrinsics.areEqual(action, "android.media.ACTION_SCO_AUDIO_STATE_UPDATED") || Intrinsics.areEqual(action, "android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
            if (Intrinsics.areEqual(action, "android.media.SCO_AUDIO_STATE_CHANGED") || Intrinsics.areEqual(action, "android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
                final int intExtra = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
                final TaggedLogger log = LOG;
                final StringBuilder ab = CommonUtils.newStringBuilder(action);
                ab.append(' ');
                String s;
                // Only the UPDATED action carries a previous-state extra, so only its log line
                // gets the " from N" part.
                if (Intrinsics.areEqual(action, "android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
                    final StringBuilder ab2 = CommonUtils.newStringBuilder(" from ");
                    ab2.append(intent.getIntExtra("android.media.extra.SCO_AUDIO_PREVIOUS_STATE", -1));
                    s = ab2.toString();
                } else {
                    s = "";
                }
                ab.append(s);
                ab.append(" to ");
                ab.append(intExtra);
                ab.append(" sco on? ");
                ab.append(this.audioManager.isBluetoothScoOn());
                log.info(ab.toString());
                // 1 = connected, 2 = connecting, anything else is treated as disconnecting
                this.scoState = ((intExtra != 1) ? ((intExtra != 2) ? BluetoothState.DISCONNECTING : BluetoothState.CONNECTING) : BluetoothState.CONNECTED);
            }
            else {
                // The headset audio broadcast reports its state in the profile state extra. By
                // this switch, 12 maps to CONNECTED, 11 to CONNECTING, and any other value,
                // including -1 for a missing extra, to DISCONNECTING.
                final int intExtra2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                BluetoothState headsetState = null;
                switch (intExtra2) {
                    default:
                        headsetState = BluetoothState.DISCONNECTING;
                        break;
                    case 12:
                        headsetState = BluetoothState.CONNECTED;
                        break;
                    case 11:
                        headsetState = BluetoothState.CONNECTING;
                        break;
                }
                this.headsetState = headsetState;
            }

            // neither headset nor SCO is connected
            if (this.headsetState != BluetoothState.CONNECTED && this.scoState != BluetoothState.CONNECTED) {
                // neither is connecting
                if (this.headsetState != BluetoothState.CONNECTING && this.scoState != BluetoothState.CONNECTING) {
                    // and wasn't disconnected
                    if (this.currentState != BluetoothState.DISCONNECTED) {
                        // Reached when no state is connected or connecting. Example: an SCO
                        // broadcast of 0 sets scoState to DISCONNECTING while an earlier headset
                        // broadcast of 10 left headsetState at DISCONNECTING.
                        this.currentState = BluetoothState.DISCONNECTING;
                        LOG.info(CommonUtils.newStringBuilder("Disconnecting from bluetooth - was ").append(this.currentState).toString());
                        // fall back to the previous route, or the earpiece
                        if (currentRoute == AudioRoute.BLUETOOTH || currentRoute == null) {
                            this.arm.applyAudioRoute(AudioRoute.EARPIECE);
                        }
                        else {
                            this.arm.applyAudioRoute(currentRoute);
                        }
                        return;
                    }
                    return;
                }
                // still connecting: keep the previous route, or the earpiece
                LOG.info(CommonUtils.newStringBuilder("Possibly still connecting to bluetooth; current states: ").append(this.scoState).append(' ').append(this.headsetState).append(' ').append(this.currentState).append(' ').append("and previous route: ").append(currentRoute).toString());
                // Unlike the disconnect branch, this calls setRoute rather than applyAudioRoute
                // and leaves currentState unchanged.
                if (currentRoute == AudioRoute.BLUETOOTH || currentRoute == null) {
                    this.arm.setRoute(AudioRoute.EARPIECE);
                }
                else {
                    this.arm.setRoute(currentRoute);
                }
                return;
            }
            // Either source reporting CONNECTED is enough. Example: scoState is CONNECTED after an
            // SCO broadcast of 1, while headsetState is still CONNECTING from setScoConnection.
            LOG.info(CommonUtils.newStringBuilder("Connected to Bluetooth from state ").append(this.currentState).toString());
            this.arm.setRoute(AudioRoute.BLUETOOTH);
            // SCO is turned on here as well as in setScoConnection, so a connection reported only
            // by broadcast also ends with SCO flagged on.
            this.audioManager.setBluetoothScoOn(true);
            // CONNECTED here makes later profile connection broadcasts skip their
            // applyAudioRoute(BLUETOOTH) call.
            this.currentState = BluetoothState.CONNECTED;
        }
        else if (Intrinsics.areEqual(action, "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED") || Intrinsics.areEqual(action, "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
            // -1 when the extra is missing, which never equals 2, so such a broadcast changes
            // nothing.
            final int intExtra3 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            final int intExtra4 = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", -1);
            LOG.info("Bluetooth changed: " + action + " from " + intExtra4 + " to " + intExtra3 + " in state " + this.currentState + " sco on? " + this.audioManager.isBluetoothScoOn());
            // 2 is connected
            if (intExtra3 == 2 && this.currentState != BluetoothState.CONNECTED) {
                // Only routes audio; scoState, headsetState and currentState stay as they are, so
                // this repeats on each such broadcast until an audio broadcast sets CONNECTED.
                this.arm.applyAudioRoute(AudioRoute.BLUETOOTH);
            }
        }
    }

    /**
     * Constants are compared by identity in onReceive; this class never uses their order or
     * ordinal.
     */
    public enum BluetoothState {

        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED;
        BluetoothState() {
        }
    }
}
