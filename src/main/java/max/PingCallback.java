package max;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;

/**
 * On the keep-alive wake-up, once the session is logged in, sends an XMPP ping (XEP-0199) to the
 * server so the connection carries traffic and a dead one is noticed.
 */
public final class PingCallback implements ImSessionManager.ResultListener {
    public final ImSessionManager session;

    public PingCallback(ImSessionManager session) {
        this.session = session;
    }

    @Override
    public void onResult(ResultCode resultCode) {
        Connection connection = session.getConnection();
        if (!resultCode.isSuccess() || connection == null) {
            ImSessionManager.LOG.info("No ping sent: " + resultCode);
            return;
        }
        IQ ping = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<ping xmlns=\"urn:xmpp:ping\"/>";
            }
        };
        ping.setType(IQ.Type.GET);
        ping.setTo(connection.getServiceName());
        connection.sendPacket(ping);
    }
}
