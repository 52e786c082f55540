package max;

/** Logging helpers for the sync work items. */
public final class LogUtils {
    private LogUtils() {
    }

    /** Logs the label followed by the value, at info level. */
    public static void logValue(String label, boolean value, TaggedLogger logger) {
        logger.info(label + value);
    }
}
