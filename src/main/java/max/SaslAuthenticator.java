package max;

import org.jivesoftware.smack.Connection;

public class SaslAuthenticator {
    public Connection connection;

    public SaslAuthenticator(Connection connection) {
        this.connection = connection;
    }

    /**
     * Two round trips: a GET asks which credential fields the server accepts, then a second packet
     * sends the credential. Returns the recipient address of the final reply.
     */
    public String authenticate(String username, StringSupplier stringSupplier, String resource) {
        AuthenticationPacket request = new AuthenticationPacket();
        request.setType(IqPacket.Type.GET);
        request.username = username;
        // The collector is created before sending, so a fast reply with this packet ID is not
        // missed.
        PacketCollector collector = this.connection.createPacketCollector(new PacketIdFilter(request.getPacketID()));
        this.connection.sendPacket(request);
        IqPacket response = (IqPacket) collector.nextResult(SmackSettings.getReplyTimeout());
        if (response == null) {
            throw new NoResponseException("No response from the server.");
        } else if (response.getType() == IqPacket.Type.ERROR) {
            throw new XmppException(response.getError());
        } else {
            AuthenticationPacket authResponse = (AuthenticationPacket) response;
            collector.cancel();
            AuthenticationPacket request2 = new AuthenticationPacket();
            request2.username = username;
            // A digest is sent in preference to a plain password when the server offers both. The
            // digest includes the connection ID, so it differs per connection.
            if (authResponse.digest != null) {
                request2.digest = HashUtils.hash(this.connection.getConnectionID() + stringSupplier.get());
            } else if (authResponse.password != null) {
                request2.password = stringSupplier.get();
            } else {
                throw new XmppException("Server does not support compatible authentication mechanism.");
            }
            request2.resource = resource;
            PacketCollector collector2 = this.connection.createPacketCollector(new PacketIdFilter(request2.getPacketID()));
            this.connection.sendPacket(request2);
            IqPacket response2 = (IqPacket) collector2.nextResult(SmackSettings.getReplyTimeout());
            if (response2 == null) {
                throw new NoResponseException("Authentication failed.");
            } else if (response2.getType() != IqPacket.Type.ERROR) {
                collector2.cancel();
                return response2.getTo();
            } else {
                throw new XmppException(response2.getError());
            }
        }
    }
}
