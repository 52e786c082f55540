/*
 * Turns a room's presence stanzas into participant changes on the ChatRoomListener, keyed by the
 * occupant's bare real JID: available adds the occupant with the current time, unavailable removes
 * it. Packets that are not presences, and presences without a real JID, are ignored.
 */
package max;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCUser;

import java.util.Date;

/**
 * Listens to a room's presences: an occupant whose real JID is shown is added to the room's
 * participants when available and removed when it goes unavailable.
 */
public final class RoomPacketListener implements PacketListener {
    public final ChatRoomListener manager;
    public final MultiUserChat muc;

    public RoomPacketListener(ChatRoomListener manager, MultiUserChat muc) {
        this.manager = manager;
        this.muc = muc;
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof Presence)) {
            return;
        }
        // The real JID comes only from the muc#user extension's item, so without the extension,
        // the item or its JID there is nothing to map to a participant.
        MUCUser mucUser = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
        if (mucUser == null || mucUser.getItem() == null || mucUser.getItem().getJid() == null) {
            return;
        }
        String jid = JidUtils.toBareJid(mucUser.getItem().getJid());
        if (((Presence) packet).getType() == Presence.Type.available) {
            manager.addParticipant(muc, jid, new Date());
        } else if (((Presence) packet).getType() == Presence.Type.unavailable) {
            // Passes false here, whereas RoomPresenceListener passes true for kicks and bans.
            manager.removeParticipant(muc, jid, false);
        }
    }
}
