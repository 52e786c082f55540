package stubs.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native tone generator behind com.cysadex.pjsip.PjsTonegen (part of the SIP
 * engine's library, which can't be had): it hands out handles and keeps the tone each one plays,
 * and makes no sound.
 */
@Implements(className = "com.cysadex.pjsip.PjsTonegen", isInAndroidSdk = false)
public class ShadowPjsTonegen {
    private static final AtomicLong HANDLES = new AtomicLong();
    /** The tone each live generator plays, by native handle; -1 while silent. */
    public static final Map<Long, Integer> TONES = new ConcurrentHashMap<>();

    @Implementation
    protected static boolean nativePjsTonegenCreate(long[] outPeerHandle, long[] outNativeHandle) {
        outPeerHandle[0] = HANDLES.incrementAndGet();
        outNativeHandle[0] = HANDLES.incrementAndGet();
        TONES.put(outNativeHandle[0], -1);
        return true;
    }

    @Implementation
    protected static void nativePjsTonegenDealloc(long nativeHandle) {
        TONES.remove(nativeHandle);
    }

    @Implementation
    protected static void nativePjsTonegenStartTone(int tone, long peerHandle, long nativeHandle, int flags) {
        TONES.put(nativeHandle, tone);
    }

    @Implementation
    protected static void nativePjsTonegenStopTone(long peerHandle, long nativeHandle) {
        TONES.put(nativeHandle, -1);
    }
}
