package max;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A message carbon (XEP-0280): a copy of a message this account received or sent on another
 * client, {@code <received|sent xmlns='urn:xmpp:carbons:2'>} holding the forwarded message.
 */
public class CarbonExtension implements PacketExtension {
    public enum Direction {
        received,
        sent
    }

    public final Direction direction;
    public final Forwarded forwarded;

    public CarbonExtension(Direction direction, Forwarded forwarded) {
        this.direction = direction;
        this.forwarded = forwarded;
    }

    @Override
    public String getElementName() {
        return direction.toString();
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:carbons:2";
    }

    @Override
    public String toXML() {
        return "<" + direction + " xmlns='urn:xmpp:carbons:2'>" + (forwarded == null ? "" : forwarded.toXML()) + "</" + direction + ">";
    }
}
