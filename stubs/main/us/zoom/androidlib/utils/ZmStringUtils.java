// Stand-in for the meeting SDK's helper library (us.zoom.androidlib), written from the project's
// callers, with only the members they use.
package us.zoom.androidlib.utils;

public final class ZmStringUtils {
    private ZmStringUtils() {
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    /** The string itself, or "" for null. */
    public static String safeString(String s) {
        return s == null ? "" : s;
    }
}
