/*
 * Accepts a stanza only when it carries an extension with the configured element name and
 * namespace. Every stanza without that extension is rejected.
 */
package max;

public class ExtensionPrivacyItemFilter implements MessageFilter {
    public String elementName;
    public String namespace;
    
    public ExtensionPrivacyItemFilter(final String elementName, final String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }
    
    @Override
    public boolean matches(final XmppStanza message) {
        return message.getExtension(this.elementName, this.namespace) != null;
    }
}
