package max;

/**
 * Decides whether a stanza is of interest to a collector or listener.
 */
public interface MessageFilter {
    boolean matches(XmppStanza message);
}
