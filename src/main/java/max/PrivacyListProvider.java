/*
 * Reads a privacy-list query element from an XmlPullParser into one PrivacyList. It walks the
 * events until the closing query tag, recording the active and default selections and, for each
 * list, its items with their action, order, match value and the stanza kinds they filter. Nested
 * loops each consume events up to their own closing tag (list, then item), so the parser must be
 * positioned on the query start tag when parse is called.
 */
package max;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PrivacyListProvider implements IqProvider {
    @Override
    public IqPacket parse(XmlPullParser parser) throws Exception {
        boolean done = false;
        PrivacyList privacyList = new PrivacyList();
        // The element name and namespace are read before the first next() call, so they are those
        // of the tag the parser is on at entry.
        privacyList.addExtension(new ExtensionElement(parser.getName(), parser.getNamespace()));
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("active")) {
                    String name = parser.getAttributeValue("", "name");
                    if (name == null) {
                        // An active element with no name attribute marks the active list as
                        // cleared rather than setting an empty name.
                        privacyList.activeCleared = true;
                    } else {
                        privacyList.activeName = name;
                    }
                } else if (parser.getName().equals("default")) {
                    String name = parser.getAttributeValue("", "name");
                    if (name == null) {
                        privacyList.defaultCleared = true;
                    } else {
                        privacyList.defaultName = name;
                    }
                } else if (parser.getName().equals("list")) {
                    String name = parser.getAttributeValue("", "name");
                    ArrayList<PrivacyItem> listItems = new ArrayList<PrivacyItem>();
                    boolean listDone = false;
                    while (!listDone) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("item")) {
                                String action = parser.getAttributeValue("", "action");
                                String order = parser.getAttributeValue("", "order");
                                String type = parser.getAttributeValue("", "type");

                                // Every action except a case-insensitive "deny" counts as allow;
                                // for example, a missing action or "other" gives true, while
                                // "DENY" gives false.
                                boolean allow = "allow".equalsIgnoreCase(action)
                                        || !"deny".equalsIgnoreCase(action);

                                // A missing or non-numeric order attribute makes parseInt throw
                                // NumberFormatException, which leaves parse through its throws
                                // clause.
                                int orderInt = Integer.parseInt(order);
                                PrivacyItem item = new PrivacyItem(type, allow, orderInt);

                                String value = parser.getAttributeValue("", "value");
                                PrivacyItem.Match match = item.match;
                                if (match != null) {
                                    // Subscription matches only accept the known subscription states
                                    if (match.type == PrivacyItem.MatchType.subscription) {
                                        String matchVal = null;
                                        // Subscription values are normalised to lower case, so
                                        // "Both" becomes "both"; any other value, or a missing
                                        // one, leaves the match value null.
                                        if ("both".equalsIgnoreCase(value)) {
                                            matchVal = "both";
                                        } else if ("to".equalsIgnoreCase(value)) {
                                            matchVal = "to";
                                        } else if ("from".equalsIgnoreCase(value)) {
                                            matchVal = "from";
                                        } else if ("none".equalsIgnoreCase(value)) {
                                            matchVal = "none";
                                        }
                                        match.value = matchVal;
                                    } else {
                                        match.value = value;
                                    }
                                }

                                // Read the stanza kinds this item applies to
                                boolean iterDone = false;
                                // Each child element of the item sets its matching filter flag;
                                // repeated children just set the same flag again, and unknown
                                // child names are ignored.
                                while (!iterDone) {
                                    eventType = parser.next();
                                    if (eventType == XmlPullParser.START_TAG) {
                                        if (parser.getName().equals("iq")) {
                                            item.filterIq = true;
                                        }
                                        if (parser.getName().equals("message")) {
                                            item.filterMessage = true;
                                        }
                                        if (parser.getName().equals("presence-in")) {
                                            item.filterPresenceIn = true;
                                        }
                                        if (parser.getName().equals("presence-out")) {
                                            item.filterPresenceOut = true;
                                        }

                                    } else if (eventType == XmlPullParser.END_TAG) {
                                        // Only the closing item tag ends this loop, so the closing
                                        // tags of iq, message or presence children are skipped.
                                        if (parser.getName().equals("item")) {
                                            iterDone = true;
                                            break;
                                        }
                                    }
                                }

                                // Items are kept in document order, not sorted by their order
                                // attribute.
                                listItems.add(item);

                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            if (parser.getName().equals("list")) {
                                listDone = true;
                                break;
                            }
                        }
                    }
                    // The collected items are stored under the list's name attribute once its
                    // closing list tag is reached.
                    privacyList.lists.put(name, listItems);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Closing tags other than query are skipped, so reaching the end of the query
                // element is what stops the outer loop.
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }

        return privacyList;
    }
}
