/*
 * Builds a MucAdminQuery by reading parser events until the end tag named query. Each item start
 * tag becomes a MucItem that holds its affiliation, nick, role and jid attributes, the jid of a
 * nested actor and the text of a nested reason. A destroy start tag sets the query's MucDestroy.
 * Every other start tag is parsed as a packet extension and attached to the query.
 */
package max;

import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MucAdminIqProvider
implements IqProvider {
    @Override
    public IqPacket parseIq(XmlPullParser xmlPullParser) throws ParseException, XmlPullParserException, IOException {
        MucAdminQuery mucAdminQuery = new MucAdminQuery();
        boolean done = false;
        while (!done) {
            // Event 2 is XmlPullParser.START_TAG and event 3 is END_TAG. Every other event, such
            // as text, is passed over.
            int event = xmlPullParser.next();
            if (event == 2) {
                if (xmlPullParser.getName().equals("item")) {
                    // Attributes are read with an empty namespace. XmlPullParser returns null for
                    // a missing attribute, so the matching field stays null.
                    MucAdminQuery.MucItem mucItem = new MucAdminQuery.MucItem(xmlPullParser.getAttributeValue("", "affiliation"));
                    mucItem.nick = xmlPullParser.getAttributeValue("", "nick");
                    mucItem.role = xmlPullParser.getAttributeValue("", "role");
                    mucItem.jid = xmlPullParser.getAttributeValue("", "jid");
                    boolean itemDone = false;
                    // This loop consumes everything up to the closing item tag, so the actor and
                    // reason children never reach the extension handling in the outer loop.
                    while (!itemDone) {
                        event = xmlPullParser.next();
                        if (event == 2) {
                            if (xmlPullParser.getName().equals("actor")) {
                                mucItem.actor = xmlPullParser.getAttributeValue("", "jid");
                            }
                            if (xmlPullParser.getName().equals("reason")) {
                                // nextText leaves the parser on the reason end tag, which this
                                // loop then skips because its name is not item.
                                mucItem.reason = xmlPullParser.nextText();
                            }
                        } else if (event == 3 && xmlPullParser.getName().equals("item")) {
                            itemDone = true;
                        }
                    }
                    // The item is added while holding the items list's monitor. The continue then
                    // resumes reading in the outer loop.
                    synchronized (mucAdminQuery.items) {
                        mucAdminQuery.items.add(mucItem);
                        continue;
                    }
                }
                if (xmlPullParser.getName().equals("destroy")) {
                    MucAdminQuery.MucDestroy mucDestroy = new MucAdminQuery.MucDestroy();
                    mucDestroy.jid = xmlPullParser.getAttributeValue("", "jid");
                    boolean destroyDone = false;
                    // This works like the item loop, but only a reason child is read, and it stops
                    // at the closing destroy tag. A second destroy element would replace the
                    // first.
                    while (!destroyDone) {
                        event = xmlPullParser.next();
                        if (event == 2) {
                            if (xmlPullParser.getName().equals("reason")) {
                                mucDestroy.reason = xmlPullParser.nextText();
                            }
                        } else if (event == 3 && xmlPullParser.getName().equals("destroy")) {
                            destroyDone = true;
                        }
                    }
                    mucAdminQuery.destroy = mucDestroy;
                    continue;
                }
                // The parser is handed over while it is positioned on this start tag, and whatever
                // parsePacketExtension returns is attached to the query.
                mucAdminQuery.addExtension(KoinApp.parsePacketExtension(xmlPullParser.getName(), xmlPullParser.getNamespace(), xmlPullParser));
                continue;
            }
            // Only an end tag named query stops parsing, so end tags of extensions and other
            // elements are passed over.
            if (event != 3 || !xmlPullParser.getName().equals("query")) continue;
            done = true;
        }
        return mucAdminQuery;
    }
}
