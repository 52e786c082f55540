package max;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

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
}
