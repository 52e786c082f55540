/*
 * Parses an element with sid and seq attributes and text content into a DataExtension, and wraps
 * that same result in a DataIq for the IQ form.
 */
package max;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageXmlParser implements PacketExtensionParser, IqProvider {
    @Override
    public XmlExtension parseMessage(XmlPullParser parser) {
        String sessionId = parser.getAttributeValue("", "sid");
        // Long.parseLong throws NumberFormatException when seq is absent or not numeric.
        long sequence = Long.parseLong(parser.getAttributeValue("", "seq"));
        String data;
        try {
            data = parser.nextText();
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        return new DataExtension(sessionId, sequence, data);
    }

    @Override
    public IqPacket parseMessageWrapper(XmlPullParser parser) {
        return new DataIq((DataExtension) parseMessage(parser));
    }
}
