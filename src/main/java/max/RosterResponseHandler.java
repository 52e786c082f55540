package max;

import java.util.List;
import java.util.Map;

/**
 * Handles blocklist events.
 * <p>
 * When the server notifies us about a change to the full blocklist we pass the entire new
 * blocklist onto the listeners registered at the {@link PrivacyManager}.
 */
public class RosterResponseHandler implements PacketHandler {

    public final PrivacyManager registry;

    public RosterResponseHandler(PrivacyManager registry) {
        this.registry = registry;
    }


    /**
     * Processes an incoming privacy packet and acknowledges it with a result packet.
     *
     * @param packet incoming packet; ignored when null or carrying an error.
     */
    @Override
    public void onIqResponse(final XmppStanza packet) {
        if (packet != null && packet.getError() == null) {
            PrivacyPacket Roster = (PrivacyPacket) packet;
            // The listener list is locked so it cannot change while the lists are handed out.
            synchronized (this.registry.privacyListeners) {
                for (PrivacyListObserver listener : this.registry.privacyListeners) {
                    // Every listener receives every list in the packet. An empty list is reported
                    // as updated; a non-empty list is passed in full.
                    for (Map.Entry<String, List<PrivacyEntry>> entry : Roster.lists.entrySet()) {
                        String rosterId = entry.getKey();
                        List<PrivacyEntry> status = entry.getValue();
                        if (status.isEmpty()) {
                            listener.onListUpdated(rosterId);
                        } else {
                            listener.onListSet(rosterId, status);
                        }
                    }
                }
            }
            // The acknowledgement is sent only for non-null packets without an error, after all
            // listeners have run. It copies the packet ID so it can be matched to the request.
            IqPacket response = new IqPacket() {
                @Override
                public String getChildElementXML() {
                    return "";
                }
            };
            response.setType(IqPacket.Type.RESULT);
            response.setFrom(packet.getFrom());
            response.setPacketID(packet.getPacketID());
            this.registry.connection.sendPacket(response);
        }
    }
}
