package max;

/**
 * Routes log lines from native code (pjsip and its JNI layer) into the app's log buffer.
 */
public final class LogDispatcher {
    private static final LogDispatcher INSTANCE = new LogDispatcher();

    private LogDispatcher() {
    }

    public static LogDispatcher getInstance() {
        return INSTANCE;
    }

    /** level is an android.util.Log priority. */
    public void dispatch(int level, String tag, String message) {
        LogBuffer.getInstance().write(level, tag, message);
    }
}
