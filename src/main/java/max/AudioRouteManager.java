/*
 * Manages the call audio route and audio focus for a reference-counted audio context. On the first
 * of possibly nested calls, beginAudioContext acquires focus, registers the media button receiver
 * and resets Bluetooth tracking, then posts applyAudioRoute to the handler. endAudioContext
 * releases all of that once the count returns to zero. applyAudioRoute sends BLUETOOTH to the SCO
 * connection and every other route through setRoute, which toggles the speakerphone and notifies
 * listeners with the old and new route. The constructor starts on EARPIECE, and
 * releaseAudioContext returns there.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.cysadex.call.RemoteControlReceiver;

import java.util.HashSet;
import java.util.Set;

public final class AudioRouteManager implements AudioManager.OnAudioFocusChangeListener {
    public static final TaggedLogger LOG = new TaggedLogger(AudioRouteManager.class);

    public final Context context;

    public final AudioManager audioManager;

    /**
     * Listeners told of each route change; setRoute iterates this set while holding its monitor.
     */
    public final Set<RouteChangeListener> routeListeners;

    /**
     * Built only on API 26 and later and stays null on older releases, where the listener-based
     * focus calls are used instead.
     */
    public AudioFocusRequest audioFocusRequest;

    /**
     * Number of begun audio contexts not yet ended; focus and receivers are acquired when it goes
     * from 0 to 1 and released when it goes from 1 back to 0.
     */
    public int activeSessionCount;

    public final Handler handler;

    public final BluetoothRouteReceiver bluetoothReceiver;

    public final BrandingUtils brandingUtils;
    /**
     * Last route passed to setRoute; it is null only until the constructor's setRoute call.
     */
    public AudioRoute currentRoute;

    public interface RouteChangeListener {
        void onRouteChanged(AudioRoute audioRoute, AudioRoute audioRoute2);
    }

    @Override
    public void onAudioFocusChange(int i) {
    }

    public AudioRouteManager(Context context, BrandingUtils brandingUtils) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(brandingUtils, "brandingUtils");
        this.context = context;
        this.brandingUtils = brandingUtils;
        this.bluetoothReceiver = new BluetoothRouteReceiver(this.context, this);
        Object systemService = context.getSystemService(AudioManager.class);
        Intrinsics.checkNotNull(systemService);
        this.audioManager = (AudioManager) systemService;
        this.routeListeners = new HashSet<>(1);
        // Bound to the constructing thread's Looper; beginAudioContext posts route changes through
        // it.
        this.handler = new Handler();
        if (Build.VERSION.SDK_INT >= 26) {
            // Voice-communication usage with speech content on the voice-call stream, so focus is
            // requested as for a call.
            AudioAttributes build = new AudioAttributes.Builder().setUsage(2).setContentType(1).setLegacyStreamType(0).build();
            // Gain 1 requests permanent focus; focus changes are delivered to this object's
            // onAudioFocusChange.
            this.audioFocusRequest = new AudioFocusRequest.Builder(1).setAudioAttributes(build).setOnAudioFocusChangeListener(this).build();
        }
        // Sets currentRoute and the speakerphone state before any context begins; no listener can
        // be registered yet.
        setRoute(AudioRoute.EARPIECE);
    }

    /**
     * Records the route, turns the speakerphone on only for SPEAKER (subject to the check below),
     * and reports the previous and new route to every listener. The previous route is null on the
     * first call from the constructor.
     */
    public final void setRoute(AudioRoute audioRoute) {
        AudioRoute audioRoute2 = this.currentRoute;
        this.currentRoute = audioRoute;
        boolean z = true;
        boolean z2 = false;
        if (audioRoute == AudioRoute.SPEAKER) {
            z2 = true;
        }
        AudioManager audioManager = this.audioManager;
        if (!z2) {
            z = false;
        } else {
            ContactPermission contactPermission = ContactPermission.SPEAKERPHONE;
            Intrinsics.checkNotNullParameter(contactPermission, "permission");
            // Under monkey testing the speakerphone is only used when its permission key is set.
            if (ActivityManager.isUserAMonkey()) {
                String key = CommonUtils.newStringBuilder("Banana-").append(contactPermission.name()).toString();
                Intrinsics.checkNotNullParameter(key, "key");
                if (!AccountTypes.getSharedPreferences().getBoolean(key, false)) {
                    z = false;
                }
            }
        }
        // z stays true only when the route is SPEAKER and the monkey check passes; every other
        // route turns the speakerphone off.
        audioManager.setSpeakerphoneOn(z);
        synchronized (this.routeListeners) {
            for (RouteChangeListener listener : this.routeListeners) {
                listener.onRouteChanged(audioRoute2, audioRoute);
            }
        }
    }

    /**
     * Only the first call (count 0) takes focus, applies an initial route, registers the media
     * button receiver and resets Bluetooth tracking. Every call, nested ones included, posts the
     * preferred route and increments the count.
     */
    public final synchronized void beginAudioContext(AudioRoute audioRoute) {
        Intrinsics.checkNotNullParameter(audioRoute, "preferredRoute");
        LOG.info("beginAudioContext with numActivities: " + this.activeSessionCount);
        if (this.activeSessionCount == 0) {
            if (Build.VERSION.SDK_INT >= 26) {
                AudioManager audioManager = this.audioManager;
                AudioFocusRequest audioFocusRequest = this.audioFocusRequest;
                Intrinsics.checkNotNull(audioFocusRequest);
                audioManager.requestAudioFocus(audioFocusRequest);
            } else {
                // Pre-26 path: stream 0 is the voice-call stream, and 1 requests permanent gain.
                this.audioManager.requestAudioFocus(this, 0, 1);
            }
            // BLUETOOTH is reached through the SCO connection in applyAudioRoute, so the earpiece
            // is used until that posted call runs.
            setRoute(audioRoute == AudioRoute.BLUETOOTH ? AudioRoute.EARPIECE : audioRoute);
            this.audioManager.registerMediaButtonEventReceiver(new ComponentName(this.context, RemoteControlReceiver.class));
            BluetoothRouteReceiver receiver = this.bluetoothReceiver;
            if (receiver.isBluetoothEnabled()) {
                // All three Bluetooth states restart as DISCONNECTED before the receivers are
                // registered, so states left from an earlier context are not carried over.
                BluetoothRouteReceiver.BluetoothState disconnected = BluetoothRouteReceiver.BluetoothState.DISCONNECTED;
                receiver.currentState = disconnected;
                receiver.scoState = disconnected;
                receiver.headsetState = disconnected;
                receiver.scoActive = receiver.audioManager.isBluetoothScoOn();
                receiver.registerReceivers();
            }
        }
        LOG.info("Requesting audio route " + audioRoute + " with a delay of 0 ms");
        // Posted with zero delay, so the route is applied after this synchronized method returns,
        // on the handler's thread.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AudioRouteManager.this.applyAudioRoute(audioRoute);
            }
        }, 0L);
        this.activeSessionCount++;
    }

    /**
     * BLUETOOTH is handed to the SCO connection without calling setRoute, so currentRoute keeps
     * its old value; any other route first turns SCO off. A null route does nothing beyond
     * logging.
     */
    public final void applyAudioRoute(AudioRoute audioRoute) {
        LOG.info("Set AudioRoute from " + this.currentRoute + " to " + audioRoute);
        if (audioRoute != null) {
            if (audioRoute == AudioRoute.BLUETOOTH) {
                this.bluetoothReceiver.setScoConnection(true);
                return;
            }
            this.bluetoothReceiver.setScoConnection(false);
            setRoute(audioRoute);
        }
    }

    /**
     * Decrements the count and releases only when it reaches exactly zero, which undoes the first
     * beginAudioContext.
     */
    public final synchronized void endAudioContext() {
        LOG.info("endAudioContext with numActivities: " + this.activeSessionCount);
        this.activeSessionCount--;
        if (this.activeSessionCount == 0) {
            releaseAudioContext();
        }
    }

    /**
     * Undoes what the first beginAudioContext set up: SCO, the Bluetooth receivers, an in-call or
     * in-communication mode, the media button receiver and audio focus. It then returns to the
     * earpiece.
     */
    public final void releaseAudioContext() {
        BluetoothRouteReceiver receiver = this.bluetoothReceiver;
        // SCO is only turned off if it was not already on when the audio context began.
        if (!receiver.scoActive) {
            BluetoothRouteReceiver.LOG.info("Turn off SCO mode");
            receiver.audioManager.setBluetoothScoOn(false);
            receiver.audioManager.stopBluetoothSco();
        }
        receiver.unregisterReceivers();
        // Modes 2 and 3 are MODE_IN_CALL and MODE_IN_COMMUNICATION; only these are reset to
        // MODE_NORMAL (0), so any other mode is kept.
        if (this.audioManager.getMode() == 3 || this.audioManager.getMode() == 2) {
            this.audioManager.setMode(0);
        }
        // A new ComponentName equal to the registered one identifies the same receiver.
        this.audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.context, RemoteControlReceiver.class));
        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = this.audioManager;
            AudioFocusRequest audioFocusRequest = this.audioFocusRequest;
            Intrinsics.checkNotNull(audioFocusRequest);
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            this.audioManager.abandonAudioFocus(this);
        }
        setRoute(AudioRoute.EARPIECE);
    }
}
