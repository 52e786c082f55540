package max;

import android.text.TextUtils;

/**
 * Text helpers: null-safe emptiness and equality, the NUL-separated lists kept in preferences, and
 * the sender check for group-chat messages.
 */
public final class TextUtil {
    /** Separates the entries of a list stored as one string. */
    private static final char SEPARATOR = '\0';

    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** True when both are null or both hold the same characters. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /** Whether the NUL-separated list holds exactly this entry. */
    public static boolean containsEntry(String entry, String list) {
        if (isEmpty(list)) {
            return false;
        }
        return (SEPARATOR + list + SEPARATOR).contains(SEPARATOR + entry + SEPARATOR);
    }

    /** The list with the entry appended, unless it already holds it. */
    public static String addEntry(String entry, String list) {
        if (isEmpty(list)) {
            return entry;
        }
        if (containsEntry(entry, list)) {
            return list;
        }
        return list + SEPARATOR + entry;
    }

    /**
     * A group-chat sender is unknown when no address is given, or when the address is the room's
     * own (no occupant nickname after the '/'), as for a subject the server replays on joining.
     */
    public static boolean isUnknownSender(String from) {
        return isEmpty(from) || from.indexOf('/') < 0 || from.endsWith("/");
    }
}
