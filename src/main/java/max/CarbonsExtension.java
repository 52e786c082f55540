/*
 * Turns a carbon element into a CarbonExtension. The element's name gives the direction, and the
 * parser is walked over the element's direct children. A forwarded child is parsed through Smack's
 * registered provider, and every other child is skipped. Parsing stops on the element's own end
 * tag.
 */
package max;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses carbons, {@code <received|sent xmlns='urn:xmpp:carbons:2'>}, into a CarbonExtension. One
 * instance is registered for both elements; the forwarded child goes to the forwarded provider.
 */
public class CarbonsExtension implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // Only "received" and "sent" match the enum constant names; any other element name makes
        // valueOf throw IllegalArgumentException.
        CarbonExtension.Direction direction = CarbonExtension.Direction.valueOf(parser.getName());
        Forwarded forwarded = null;
        // Depth of the opening tag: children start at depth + 1, and the matching end tag reports
        // this same depth, so end tags of nested elements do not stop the loop.
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                if ("forwarded".equals(parser.getName())) {
                    // If several forwarded children appear, the last one that parses to a
                    // Forwarded is kept; a result of another type is dropped.
                    PacketExtension extension = PacketParserUtils.parsePacketExtension(parser.getName(), parser.getNamespace(), parser);
                    if (extension instanceof Forwarded) {
                        forwarded = (Forwarded) extension;
                    }
                } else {
                    ForwardedProvider.skip(parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                // Leaves the parser on this element's closing tag.
                break;
            }
        }
        return new CarbonExtension(direction, forwarded);
    }
}
