package max;

/**
 * The logger the overlay bar's classes share.
 */
public final class OverlayLog {
    public static final TaggedLogger LOG = new TaggedLogger(OverlayLog.class);

    private OverlayLog() {
    }
}
