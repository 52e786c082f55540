package max;

import android.net.Uri;

import org.jivesoftware.smack.util.StringUtils;

/**
 * JID helpers for the chat code, on Smack's address parsing ("user@domain/resource").
 */
public final class JidUtils {

    private JidUtils() {
    }

    /** The JID without its resource. */
    public static String bareJid(String jid) {
        return StringUtils.parseBareAddress(jid);
    }

    public static String toBareJid(String jid) {
        return bareJid(jid);
    }

    public static String getBareJid(String jid) {
        return bareJid(jid);
    }

    public static String parseBareJid(String jid) {
        return bareJid(jid);
    }

    /** From a room occupant's JID (room@service/nick), the nick: callers read it as the author's JID. */
    public static String stripGroupResource(String jid) {
        return StringUtils.parseResource(jid);
    }

    public static String getResource(String jid) {
        return StringUtils.parseResource(jid);
    }

    /** The user part before '@'. */
    public static String parseUser(String jid) {
        return StringUtils.parseName(jid);
    }

    /** The name shown for a contact that has none: the user part of its JID. */
    public static String getDefaultName(String jid) {
        return parseUser(jid);
    }

    /** The JID as one encoded path segment of a roster URI: roster rows are kept per bare JID. */
    public static String encodedJid(String jid) {
        return Uri.encode(bareJid(jid));
    }
}
