/*
 * Turns the current XML element into a ByIdPacket holding its unprefixed "by" and "id" attributes,
 * each null when absent; the parser is not advanced.
 */
package max;

import org.xmlpull.v1.XmlPullParser;

public class ByIdPacketParser implements PacketParser {

    @Override
    public PacketExtension parse(XmlPullParser parser) {
        ByIdPacket packet = new ByIdPacket();
        packet.by = parser.getAttributeValue("", "by");
        packet.id = parser.getAttributeValue("", "id");
        return packet;
    }
}
