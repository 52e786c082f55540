package max;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Other occupants kicked or banned from the room are removed from its participants. Occupants'
 * nicknames are their JIDs (see GroupChatManager.joinRoom), so room@service/user@host/res gives
 * user@host.
 */
public final class RoomPresenceListener extends DefaultParticipantStatusListener {
    public final ChatRoomListener manager;
    public final MultiUserChat muc;

    public RoomPresenceListener(ChatRoomListener manager, MultiUserChat muc) {
        this.manager = manager;
        this.muc = muc;
    }

    @Override
    public void kicked(String participant, String actor, String reason) {
        manager.removeParticipant(muc, JidUtils.toBareJid(StringUtils.parseResource(participant)), true);
    }

    @Override
    public void banned(String participant, String actor, String reason) {
        manager.removeParticipant(muc, JidUtils.toBareJid(StringUtils.parseResource(participant)), true);
    }
}
