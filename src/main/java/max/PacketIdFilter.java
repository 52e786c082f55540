package max;

/**
 * Filters packets by their id, usually used to return the response packet of a previously sent
 * request packet id.
 */
public class PacketIdFilter implements MessageFilter {
    public String packetId;

    /**
     * Creates a new packet ID filter using the packet ID.
     *
     * @param packetId the packet ID to filter packets by.
     */
    public PacketIdFilter(String packetId) {
        // Rejecting null here lets matches call equals directly. A packet whose ID is null simply
        // does not match.
        if (packetId == null) {
            throw new IllegalArgumentException("Packet ID cannot be null.");
        }
        this.packetId = packetId;
    }

    @Override
    public boolean matches(XmppStanza packet) {
        return this.packetId.equals(packet.getPacketID());
    }

    @Override
    public String toString() {
        return "PacketIDFilter for: " + super.toString() + ", by id: " + this.packetId;
    }
}
