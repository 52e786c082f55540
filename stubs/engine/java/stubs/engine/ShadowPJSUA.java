/*
 * Tests reach the engine through current(), which nativeInit sets and nativeDestroy clears, and
 * drive the far end with incomingCall, silenceRemote and remoteHangup. Call ids come from freeId,
 * the lowest id not in the map, so a hung-up call's id is reused. Registration, call progress and
 * hang-up are queued with post and are dropped if this engine has been destroyed or replaced by
 * the time the main looper runs them. callback looks up the PJSUA method by name and argument
 * count through reflection and calls it on the shadowed object.
 */
package stubs.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.cysadex.pjsip.CallMediaStats;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native SIP engine behind com.cysadex.pjsip.PJSUA (its JNI library can't be
 * had): a Robolectric shadow of PJSUA's native methods. It does no SIP and no media; it keeps
 * per-call state and calls PJSUA's own callbacks (on_registration_state, on_call_state,
 * on_incoming_call, on_media_state) on the main looper as the engine would. The far end answers
 * an outgoing call; an incoming call is started with {@link #incomingCall}. A connected call's
 * audio counters grow by 50 packets a second each way until {@link #silenceRemote} stops the far
 * end's audio arriving.
 * Call states are pjsip's invite states: 1 calling, 2 incoming, 3 early, 4 connecting,
 * 5 confirmed, 6 disconnected. Media states: 1 active, 2 local hold.
 */
@Implements(className = "com.cysadex.pjsip.PJSUA", isInAndroidSdk = false)
public class ShadowPJSUA {
    /** Error codes the engine returns: too many calls, and an invalid URI. */
    public static final int ERR_TOO_MANY = 70010;
    public static final int ERR_INVALID_URI = 171039;
    private static final int MAX_CALLS = 2;
    private static final int PACKETS_PER_SECOND = 50;

    /** One call as the engine keeps it. */
    public static final class EngineCall {
        public final String remoteUri;
        public final String sipCallId = UUID.randomUUID() + "@stand-in";
        public int state;
        public boolean muted;
        public boolean held;
        public boolean merged;
        public boolean video;
        public final StringBuilder dtmf = new StringBuilder();
        public String transferredTo;
        long connectedAt = -1;
        long remoteSilentAt = -1;

        EngineCall(String remoteUri, int state) {
            this.remoteUri = remoteUri;
            this.state = state;
        }
    }

    private static ShadowPJSUA current;

    @RealObject
    private Object engine;
    private final Map<Integer, EngineCall> calls = new TreeMap<>();
    private boolean registered;

    /** The engine of the running PJSUA, or null before one is created. */
    public static ShadowPJSUA current() {
        return current;
    }

    public Map<Integer, EngineCall> calls() {
        return calls;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** A call arrives from remoteUri (for example sip:5550001002@host); returns its call id. */
    public int incomingCall(String remoteUri) {
        int id = freeId();
        EngineCall call = new EngineCall(remoteUri, 2);
        calls.put(id, call);
        callback("on_incoming_call", id, call.sipCallId, null, null, null);
        callState(id, 2, 0);
        return id;
    }

    /** From now on no audio arrives from the far end of the call. */
    public void silenceRemote(int id) {
        calls.get(id).remoteSilentAt = SystemClock.uptimeMillis();
    }

    /** The far end hangs up. */
    public void remoteHangup(int id) {
        disconnect(id, 200);
    }

    @Implementation
    protected int nativeInit(String userAgent, String libDir, boolean multiParty, boolean useSles,
            int outputFrames, int sampleRate, int jbInit, int jbMinPre, int jbMaxPre, int jbMax,
            boolean useRfc2833) {
        current = this;
        return 0;
    }

    @Implementation
    protected int nativeDestroy() {
        calls.clear();
        registered = false;
        if (current == this) {
            current = null;
        }
        return 0;
    }

    @Implementation
    protected int nativeConfigure(String bundlePath, String vmaccess, String androidId) {
        return 0;
    }

    @Implementation
    protected int nativeRegister(boolean reregister) {
        post(() -> {
            registered = true;
            callback("on_trans_connected", localAddress());
            callback("on_registration_state", 200, true, 0, 3600);
        });
        return 0;
    }

    /** The address a transport on this device binds to: its first non-loopback IPv4 address. */
    private static String localAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // No interfaces to list: the loopback address below.
        }
        return "127.0.0.1";
    }

    @Implementation
    protected int nativeUnregister() {
        post(() -> {
            registered = false;
            callback("on_registration_state", 200, false, 0, 0);
        });
        return 0;
    }

    @Implementation
    protected int nativeStopRegistering() {
        registered = false;
        return 0;
    }

    @Implementation
    protected int nativeEnableMidcallKeepAlive(boolean enable) {
        return 0;
    }

    @Implementation
    protected int nativeActiveCallCount() {
        return calls.size();
    }

    @Implementation
    protected int nativeMakeCall(String uri, String[] sipCallId, int[] callId, boolean applyPrivacy,
            boolean applyOir) {
        if (uri == null || !uri.matches("sips?:[^@\\s]+(@\\S+)?")) {
            return ERR_INVALID_URI;
        }
        if (calls.size() >= MAX_CALLS) {
            return ERR_TOO_MANY;
        }
        int id = freeId();
        EngineCall call = new EngineCall(uri, 1);
        calls.put(id, call);
        callId[0] = id;
        sipCallId[0] = call.sipCallId;
        post(() -> callState(id, 1, 0));
        post(() -> callState(id, 3, 180));
        post(() -> connect(id));
        return 0;
    }

    @Implementation
    protected int nativeAnswerCall(int id, int code, Object correlator, boolean applyPrivacy,
            boolean applyTir) {
        EngineCall call = calls.get(id);
        if (call == null) {
            return ERR_INVALID_URI;
        }
        if (code >= 200 && code < 300) {
            post(() -> connect(id));
        } else if (code < 200) {
            post(() -> callState(id, 3, code));
        }
        return 0;
    }

    @Implementation
    protected int nativeRejectCall(int id, int code, boolean applyPrivacy, boolean applyTir) {
        post(() -> disconnect(id, code));
        return 0;
    }

    @Implementation
    protected int nativeHangupCall(int id) {
        post(() -> disconnect(id, 200));
        return 0;
    }

    @Implementation
    protected boolean nativeIsMute(int id) {
        EngineCall call = calls.get(id);
        return call != null && call.muted;
    }

    @Implementation
    protected boolean nativeIsHeld(int id) {
        EngineCall call = calls.get(id);
        return call != null && call.held;
    }

    @Implementation
    protected boolean nativeIsUserHeld(int id) {
        return nativeIsHeld(id);
    }

    @Implementation
    protected int nativeSetMute(int id, boolean on) {
        EngineCall call = calls.get(id);
        if (call != null) {
            call.muted = on;
        }
        return 0;
    }

    @Implementation
    protected void nativeSetHold(int id, boolean hold) {
        EngineCall call = calls.get(id);
        if (call != null) {
            call.held = hold;
            post(() -> callback("on_media_state", id, hold ? 2 : 1, hold ? 0 : 3));
        }
    }

    @Implementation
    protected int nativeSendDtmfRfc2833(int id, String digits) {
        EngineCall call = calls.get(id);
        if (call != null && digits != null) {
            call.dtmf.append(digits);
        }
        return 0;
    }

    @Implementation
    protected int nativeAttendedCallTransfer(int call1, int call2) {
        EngineCall first = calls.get(call1);
        EngineCall second = calls.get(call2);
        if (first == null || second == null) {
            return ERR_INVALID_URI;
        }
        first.transferredTo = second.remoteUri;
        post(() -> disconnect(call1, 200));
        post(() -> disconnect(call2, 200));
        return 0;
    }

    @Implementation
    protected int nativeMergeCalls(int call1, int call2) {
        EngineCall first = calls.get(call1);
        EngineCall second = calls.get(call2);
        if (first == null || second == null) {
            return ERR_INVALID_URI;
        }
        first.merged = true;
        second.merged = true;
        return 0;
    }

    @Implementation
    protected int nativeUnmergeCall(int id) {
        EngineCall call = calls.get(id);
        if (call != null) {
            call.merged = false;
        }
        return 0;
    }

    /** The far end answers a connected call's video with its own (or stops its video with ours). */
    @Implementation
    protected void nativeSetCallVideoEnabled(int id, boolean enabled) {
        EngineCall call = calls.get(id);
        if (call != null) {
            call.video = enabled;
            if (call.state == 5) {
                post(() -> callState(id, 5, 200));
            }
        }
    }

    @Implementation
    protected int nativeTransferCall(int id, String destination, String[] filenames) {
        EngineCall call = calls.get(id);
        if (call == null) {
            return ERR_INVALID_URI;
        }
        call.transferredTo = destination;
        post(() -> disconnect(id, 202));
        return 0;
    }

    @Implementation
    protected int nativeGetCallState(int id) {
        EngineCall call = calls.get(id);
        return call == null ? 6 : call.state;
    }

    @Implementation
    protected int nativeGetCallStats(int id, CallMediaStats stats) {
        EngineCall call = calls.get(id);
        if (call == null) {
            return ERR_INVALID_URI;
        }
        long now = SystemClock.uptimeMillis();
        stats.mCallId = call.sipCallId;
        stats.tx.pkt = packetsBetween(call.connectedAt, now);
        stats.rx.pkt = packetsBetween(call.connectedAt, call.remoteSilentAt < 0 ? now : call.remoteSilentAt);
        return 0;
    }

    private static int packetsBetween(long start, long end) {
        return start < 0 ? 0 : (int) ((end - start) * PACKETS_PER_SECOND / 1000);
    }

    @Implementation
    protected String nativeGetRemoteUri(int id) {
        EngineCall call = calls.get(id);
        return call == null ? null : call.remoteUri;
    }

    private void connect(int id) {
        if (calls.containsKey(id)) {
            calls.get(id).connectedAt = SystemClock.uptimeMillis();
            callState(id, 4, 200);
            callState(id, 5, 200);
            callback("on_media_state", id, 1, 3);
        }
    }

    private void disconnect(int id, int status) {
        if (calls.containsKey(id)) {
            callState(id, 6, status);
            calls.remove(id);
        }
    }

    private void callState(int id, int state, int status) {
        EngineCall call = calls.get(id);
        if (call == null) {
            return;
        }
        call.state = state;
        callback("on_call_state", id, call.sipCallId, state, status, call.video ? 1 : 0, 0, false);
    }

    private int freeId() {
        int id = 0;
        while (calls.containsKey(id)) {
            id++;
        }
        return id;
    }

    /** Runs on the main looper later, unless this engine has been destroyed by then. */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == this) {
                runnable.run();
            }
        });
    }

    /** Calls the PJSUA callback of that name, as the native layer does. */
    private void callback(String name, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        java.lang.reflect.Method target = null;
        for (java.lang.reflect.Method m : engine.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                target = m;
            }
        }
        Class<?>[] types = target.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            params[i] = ClassParameter.from((Class) types[i], args[i]);
        }
        ReflectionHelpers.callInstanceMethod(engine, name, params);
    }
}
