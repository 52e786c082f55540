/*
 * Collects the attributes of each address element into an AddressList.Entry, reading from the
 * parser's current position until the closing addresses tag.
 */
package max;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddressesXmlParser implements ResponseParser {
    @Override
    public ParseResult parse(XmlPullParser xml) throws XmlPullParserException, IOException {
        AddressList list = new AddressList();
        boolean done = false;
        while (!done) {
            int eventType = xml.next();
            // Event 2 is XmlPullParser.START_TAG and 3 is END_TAG; start tags with other names are
            // passed over without being read.
            if (eventType == 2) {
                if (xml.getName().equals("address")) {
                    String type = xml.getAttributeValue("", "type");
                    String jid = xml.getAttributeValue("", "jid");
                    String node = xml.getAttributeValue("", "node");
                    String desc = xml.getAttributeValue("", "desc");
                    // Only the exact text "true" sets delivered; an absent attribute or any other
                    // value leaves it false.
                    boolean delivered = "true".equals(xml.getAttributeValue("", "delivered"));
                    String uri = xml.getAttributeValue("", "uri");
                    AddressList.Entry entry = new AddressList.Entry(type, null);
                    entry.jid = jid;
                    entry.node = node;
                    entry.desc = desc;
                    entry.delivered = delivered;
                    entry.uri = uri;
                    list.addresses.add(entry);
                }
            } else if (eventType == 3 && xml.getName().equals("addresses")) {
                done = true;
            }
        }
        return list;
    }
}
