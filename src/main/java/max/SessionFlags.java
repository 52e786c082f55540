package max;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds two process-wide atomic flags, both starting false, shared through static fields.
 */
public class SessionFlags {
    public static final AtomicBoolean connectedFlag = new AtomicBoolean();
    public static final AtomicBoolean reconnectFlag = new AtomicBoolean();
}
