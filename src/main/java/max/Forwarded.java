package max;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A forwarded stanza (XEP-0297), {@code <forwarded xmlns='urn:xmpp:forward:0'>}, as a carbon
 * carries it. message is null when the forward holds no message.
 */
public class Forwarded implements PacketExtension {
    public final Packet message;

    public Forwarded(Packet message) {
        this.message = message;
    }

    @Override
    public String getElementName() {
        return "forwarded";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:forward:0";
    }

    @Override
    public String toXML() {
        return "<forwarded xmlns='urn:xmpp:forward:0'>" + (message == null ? "" : message.toXML()) + "</forwarded>";
    }
}
