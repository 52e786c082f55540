package max;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * An IM conversation a meeting message goes to: either a one-to-one chat or a group chat room.
 * Exactly one of chat and multiUserChat is set.
 */
public final class ChatHandle {
    public final Chat chat;
    public final MultiUserChat multiUserChat;

    public ChatHandle(Chat chat) {
        this.chat = chat;
        this.multiUserChat = null;
    }

    public ChatHandle(MultiUserChat multiUserChat) {
        this.chat = null;
        this.multiUserChat = multiUserChat;
    }

    /** A new, empty message addressed to this conversation. */
    public Message createMessage() {
        if (multiUserChat != null) {
            return multiUserChat.createMessage();
        }
        Message message = new Message(chat.getParticipant(), Message.Type.chat);
        message.setThread(chat.getThreadID());
        return message;
    }
}
