package max;

abstract public class XmlElementBase extends XmppStanza implements XmlWriter {
    /**
     * @return the XML marshalled version of this element.  This will essentially be
     * the representation of an empty XML tag.
     */
    @Override
    public String toXML() {

        // Only subclasses that are also XmlElements.NamedElement can be marshalled; any other
        // throws ClassCastException. The tag is always self-closing.
        StringBuilder result = new StringBuilder();
        result.append("<")
                .append(((XmlElements.NamedElement) this).name);
        if (getXmlns() != null) {
            result.append(" xmlns=\"")
                    .append(((XmlElements.NamedElement) this).namespace)
                    .append("\"");
        }
        result.append("/>");
        return result.toString();
    }
}
