/*
 * Smack packet extension that writes an archived message as a result element in the
 * urn:xmpp:mam:tmp namespace, with the message wrapped in a forwarded element followed by a delay
 * stamp.
 */
package max;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;

public class MamResultPacket implements PacketExtension {
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    public org.jivesoftware.smack.packet.Message message;
    public String messageId;
    public Date timestamp;

    @Override // org.jivesoftware.smack.packet.PacketExtension
    public String getElementName() {
        return "result";
    }

    @Override // org.jivesoftware.smack.packet.PacketExtension
    public String getNamespace() {
        return "urn:xmpp:mam:tmp";
    }

    @Override // org.jivesoftware.smack.packet.PacketExtension
    public String toXML() {
        // Produces <result xmlns='urn:xmpp:mam:tmp' id='messageId'><forwarded
        // xmlns='urn:xmpp:forward:0'>message<delay stamp='…'/></forwarded></result>; message and
        // timestamp must be non-null here.
        return CommonUtils.appendThree(new StringBuilder("<").append("result").append(" xmlns='").append("urn:xmpp:mam:tmp")
                .append("' id='").append(this.messageId).append("'><forwarded xmlns='urn:xmpp:forward:0'>").append(this.message.toXML())
                .append("<delay xmlns='urn:xmpp:delay' stamp='").append(dateFormat.format(this.timestamp)).append("'/>")
                .append("</forwarded>"), "</", "result", ">");
    }
}
