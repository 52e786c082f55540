/*
 * Logs in over an XMPP connection in two request and reply rounds. It first asks the server which
 * authentication fields it accepts for the user, then sends either a digest or a plain password
 * with the resource and returns the to address of the server's reply. Each round waits up to
 * Smack's reply timeout for the reply matching its packet ID, and a missing or error reply raises
 * XMPPException.
 */
package max;
import org.jivesoftware.smack.XMPPException;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.IQ;

public class SaslAuthenticator {
    public Connection connection;

    public SaslAuthenticator(Connection connection) {
        this.connection = connection;
    }

    public String authenticate(String username, StringSupplier stringSupplier, String resource) throws XMPPException {
        Authentication request = new Authentication();
        request.setType(IQ.Type.GET);
        request.setUsername(username);
        // The collector is created before sending, so a quick reply with the same packet ID cannot
        // be missed.
        PacketCollector collector = this.connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        this.connection.sendPacket(request);
        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (response == null) {
            throw new XMPPException("No response from the server.");
        } else if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        } else {
            Authentication authResponse = (Authentication) response;
            collector.cancel();
            Authentication request2 = new Authentication();
            request2.setUsername(username);
            // The digest is preferred over a plain password when the server offers both fields.
            if (authResponse.getDigest() != null) {
                // Smack hashes the connection ID followed by the password.
                request2.setDigest(this.connection.getConnectionID(), stringSupplier.get());
            } else if (authResponse.getPassword() != null) {
                // The supplier is called only after a mechanism is chosen, and not at all when
                // neither is supported.
                request2.setPassword(stringSupplier.get());
            } else {
                throw new XMPPException("Server does not support compatible authentication mechanism.");
            }
            request2.setResource(resource);
            PacketCollector collector2 = this.connection.createPacketCollector(new PacketIDFilter(request2.getPacketID()));
            this.connection.sendPacket(request2);
            IQ response2 = (IQ) collector2.nextResult(SmackConfiguration.getPacketReplyTimeout());
            collector2.cancel();
            if (response2 == null) {
                throw new XMPPException("Authentication failed.");
            } else if (response2.getType() != IQ.Type.ERROR) {
                collector2.cancel();
                // The to address of the successful reply is what the caller receives.
                return response2.getTo();
            } else {
                throw new XMPPException(response2.getError());
            }
        }
    }
}
