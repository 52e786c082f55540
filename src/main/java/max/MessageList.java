package max;

import android.database.Cursor;
import android.net.Uri;

/**
 * The engine's store of voicemail and fax messages as the screens use it (MessageStore implements
 * it). Folder 1 is the inbox and folder 2 the deleted list.
 */
public interface MessageList {
    void clearPriorityMessage();

    void deleteAllMessages(int folder);

    void deleteMessage(int folder, long messageId);

    Cursor getAllFoldersCursor();

    String getCommPortalId(long messageId);

    Cursor getDeletedListCursor();

    Cursor getFolderCursor(int folder);

    FaxMessage getFax(long messageId);

    Cursor getInboxCursor();

    Cursor getMessageCursor(long messageId);

    Uri getMessageBodyUrl(int folder, long messageId);

    Cursor getMessageRow(long messageId);

    FileCacheEntry getVideoBody(long messageId);

    Cursor getVoicemailListCursor();

    void markAllRead();

    void markMessageRead(int folder, long messageId, boolean read);

    void resetMailboxInUse();

    void setMailboxVisible(int folder, boolean visible);

    void setPriorityMailbox(long activeMessageId);

    void setPriorityMessage(long messageId, boolean priority);

    void syncMessageList(int folder, boolean force);

    void undeleteAllMessages();

    void undeleteMessage(long messageId);

    long getUnreadCount();
}
