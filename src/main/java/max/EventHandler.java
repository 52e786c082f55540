package max;

public interface EventHandler {
    /**
     * Handles a single XmppStanza.
     */
    void handle(XmppStanza message);
}
