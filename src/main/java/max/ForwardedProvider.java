package max;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses {@code <forwarded xmlns='urn:xmpp:forward:0'>}: the message inside is kept, any other
 * child (such as the delay stamp) is skipped.
 */
public class ForwardedProvider implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        Packet message = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                if ("message".equals(parser.getName())) {
                    message = PacketParserUtils.parseMessage(parser);
                } else {
                    skip(parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
        }
        return new Forwarded(message);
    }

    /** Moves the parser to the end tag of the element it is on. */
    static void skip(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            // skip the children
        }
    }
}
