package max;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a message delivery receipt, {@code <received xmlns='urn:xmpp:receipts' id='...'/>}, into
 * an extension whose "id" value is the id of the delivered message.
 */
public class DeliveryReceiptProvider implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DefaultPacketExtension receipt = new DefaultPacketExtension(parser.getName(), parser.getNamespace());
        String id = parser.getAttributeValue("", "id");
        if (id != null) {
            receipt.setValue("id", id);
        }
        // Leave the parser on this element's end tag, as Smack expects.
        int depth = parser.getDepth();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            parser.next();
        }
        return receipt;
    }
}
