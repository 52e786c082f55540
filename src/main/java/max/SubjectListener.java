/*
 * Forwards subject changes of one MultiUserChat to a ChatRoomListener, tagging each change with
 * the room it came from.
 */
package max;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

/**
 * Passes a room's subject changes to the group chat manager.
 */
public final class SubjectListener implements SubjectUpdatedListener {
    public final ChatRoomListener manager;
    public final MultiUserChat muc;

    public SubjectListener(ChatRoomListener manager, MultiUserChat muc) {
        this.manager = manager;
        this.muc = muc;
    }

    @Override
    public void subjectUpdated(String subject, String from) {
        // recordSubjectChange takes the sender before the subject, the reverse of the callback's
        // order.
        manager.recordSubjectChange(muc, from, subject);
    }
}
