package max;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Date;

/**
 * Receives what happens in a joined group chat room: subject changes, participants coming and
 * going, room events and being removed from the room.
 */
public interface ChatRoomListener {
    void recordSubjectChange(MultiUserChat muc, String from, String newSubject);

    void addParticipant(MultiUserChat muc, String jid, Date invitationDate);

    void removeParticipant(MultiUserChat muc, String jid, boolean areRemovedParticipants);

    void recordRoomEvent(String member, String subject, MultiUserChat muc, int kindOfEvent, Date date);

    boolean leaveRoomInternal(MultiUserChat muc, boolean isBanned, boolean createNotification);
}
