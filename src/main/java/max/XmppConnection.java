package max;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * The app's XMPP connection: a Smack connection whose configuration can be read by the chat code
 * (for logging the server it talks to).
 */
public class XmppConnection extends XMPPConnection {

    public XmppConnection(ConnectionConfiguration configuration) {
        super(configuration);
    }

    @Override
    public ConnectionConfiguration getConfiguration() {
        return super.getConfiguration();
    }

    /** Closes the socket without logging out, sending an unavailable presence. */
    public void shutdown() {
        shutdown(new Presence(Presence.Type.unavailable));
    }
}
