/*
 * Builds the XML of an XMPP IQ stanza from the id, addresses and error held by XmppStanza plus a
 * child element that each subclass supplies. The type starts as GET and setType turns null back
 * into GET, so toXML always writes a type attribute; Type.toString gives the lower-case form that
 * attribute uses.
 */
package max;

import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * An IQ stanza: a request (get/set) or its answer (result/error). Subclasses give the child
 * element.
 */
public abstract class IqPacket extends XmppStanza {
    public Type iqType = Type.GET;

    public IqPacket() {
    }

    public Type getType() {
        return iqType;
    }

    public void setType(Type type) {
        // Null is mapped to GET so the stanza never serializes a missing type.
        this.iqType = type == null ? Type.GET : type;
    }

    /** The child element of the IQ, or null/empty when it has none. */
    public abstract String getChildElementXML();

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<iq ");
        if (getPacketID() != null) {
            buf.append("id=\"").append(getPacketID()).append("\" ");
        }
        if (getTo() != null) {
            // The to and from addresses go through XML escaping; the id and the child element are
            // appended unchanged.
            buf.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
        }
        if (getFrom() != null) {
            buf.append("from=\"").append(StringUtils.escapeForXML(getFrom())).append("\" ");
        }
        buf.append("type=\"").append(iqType).append("\">");
        String childXml = getChildElementXML();
        if (childXml != null) {
            buf.append(childXml);
        }
        XMPPError error = getError();
        if (error != null) {
            buf.append(error.toXML());
        }
        buf.append("</iq>");
        return buf.toString();
    }

    /** The IQ type attribute, written in lower case. */
    public enum Type {
        GET, SET, RESULT, ERROR;

        public static Type fromString(String type) {
            if (type == null) {
                return null;
            }
            try {
                // Matching ignores case under the root locale, so "Result" gives RESULT; an
                // unknown name gives null instead of throwing.
                return Type.valueOf(type.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
