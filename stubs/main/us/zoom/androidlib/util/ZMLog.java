// Stand-in for the meeting SDK's helper library (us.zoom.androidlib), written from the project's
// callers, with only the members they use: logging to the Android log.
package us.zoom.androidlib.util;

import android.util.Log;

public final class ZMLog {
    private ZMLog() {
    }

    /** Logs at info level; the message is format filled with args when there are any. */
    public static void i(String tag, String format, Object... args) {
        String message = format == null ? "null"
                : (args == null || args.length == 0) ? format : String.format(format, args);
        Log.i(tag, message);
    }
}
