/*
 * IQ packet whose child element turns message carbons on or off in the urn:xmpp:carbons:2
 * namespace.
 */
package max;

public class CarbonsToggleElement extends IqPacket {

    public final boolean enable;

    public CarbonsToggleElement(CarbonsManager carbonsManager, boolean enable) {
        super();
        this.enable = enable;
    }

    @Override
    public String getChildElementXML() {
        // Emits a self-closing element, for example enable true gives <enable
        // xmlns='urn:xmpp:carbons:2'/>.
        return "<" + (enable ? "enable" : "disable") + " xmlns='" + "urn:xmpp:carbons:2" + "'/>";
    }
}
