package max;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Passes a room's messages to the session's message receiver, the way ImSessionManager passes
 * one-to-one chat messages.
 */
public final class RoomMessageListener implements PacketListener {
    public final GroupChatManager manager;
    public final MultiUserChat muc;

    public RoomMessageListener(GroupChatManager manager, MultiUserChat muc) {
        this.manager = manager;
        this.muc = muc;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Message) {
            manager.settings.getMessageHandler().processMessage(new ChatTracker(muc), (Message) packet);
        }
    }
}
