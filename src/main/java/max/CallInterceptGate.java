package max;

import java.time.Clock;

/**
 * Decides whether an outgoing native call may be taken over: never a call to the access number,
 * and none before interceptAllowedAfter (epoch milliseconds).
 */
public final class CallInterceptGate {
    public static final TaggedLogger LOG = new TaggedLogger(CallInterceptGate.class);

    public final Clock clock = Clock.systemUTC();

    /** The access number the current BYOD call is placed through. */
    public volatile String accessNumber;

    /** Calls are not intercepted before this time. */
    public volatile long interceptAllowedAfter;
}
