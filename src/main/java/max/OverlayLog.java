package max;

/**
 * Shared logger of the in-call overlay (controller, handle, bar layout and their actions).
 */
public final class OverlayLog {
    public static final TaggedLogger LOG = new TaggedLogger(OverlayLog.class);

    private OverlayLog() {
    }
}
