package max;

import android.database.Cursor;
import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cached message bodies of the current mailbox. Each body is a file under the cache root, in
 * a folder named by the mailbox number: faxes (type 2) as PDF, video messages (type 4) as MP4 and
 * every other message as WAV, matching what the server serves for each type.
 */
public final class MailboxCache implements MessageLoader {
    public static final TaggedLogger LOG = new TaggedLogger(MailboxCache.class);

    public final MessageCache messageCache;
    public final FileCache fileCache;
    public final CacheUtils cacheUtils;
    public final Mailbox mailbox;
    /** Shared with every entry of this cache. */
    public final CacheData state = new CacheData();
    /** The message being played or shown, or -1 for none. */
    public volatile long activeMessageId = -1L;
    private final Map<Long, Downloader> bodies = new HashMap<>();

    public MailboxCache(MessageCache messageCache, FileCache fileCache, CacheUtils cacheUtils) {
        this.messageCache = messageCache;
        this.fileCache = fileCache;
        this.cacheUtils = cacheUtils;
        this.mailbox = KoinJavaComponent.get(MailboxManager.class).mailbox;
    }

    /** The body of a message that is stored; throws when no stored message has this id. */
    @Override
    public Message load(long messageId) throws MessageNotFoundException {
        Cursor cursor = fileCache.messagesRepository.queryMessageDetails(messageId);
        try {
            if (!cursor.moveToFirst()) {
                throw new MessageNotFoundException(messageId);
            }
        } finally {
            cursor.close();
        }
        return getBody(messageId);
    }

    /** The body of the given message, created on first use. */
    public synchronized Downloader getBody(long messageId) {
        Downloader body = bodies.get(messageId);
        if (body == null) {
            body = createBody(messageId);
            bodies.put(messageId, body);
        }
        return body;
    }

    /** Forgets the body of the given message and deletes its file. */
    public synchronized void removeBody(long messageId) {
        Downloader body = bodies.remove(messageId);
        if (body != null && body.file.exists() && !body.file.delete()) {
            LOG.warn("Could not delete body of message " + messageId);
        }
    }

    /**
     * Forgets, and deletes the files of, every body whose row no longer says it is downloaded, as
     * after a whole folder is deleted or restored.
     */
    public synchronized void refresh() {
        for (Long messageId : new java.util.ArrayList<>(bodies.keySet())) {
            Cursor cursor = fileCache.messagesRepository.queryMessageDetails(messageId);
            try {
                if (!cursor.moveToFirst()
                        || cursor.getInt(cursor.getColumnIndex("body_downloaded")) != 1) {
                    removeBody(messageId);
                }
            } finally {
                cursor.close();
            }
        }
    }

    private Downloader createBody(long messageId) {
        int type = 0;
        boolean downloaded = false;
        Cursor cursor = fileCache.messagesRepository.queryMessageDetails(messageId);
        try {
            if (cursor.moveToFirst()) {
                type = cursor.getInt(cursor.getColumnIndex("type"));
                downloaded = cursor.getInt(cursor.getColumnIndex("body_downloaded")) == 1;
            }
        } finally {
            cursor.close();
        }
        File dir = new File(cacheUtils.getCacheRoot(fileCache.context), mailbox.mailboxNumber);
        switch (type) {
            case 2: {
                File file = new File(dir, messageId + ".pdf");
                return new FaxMessage(messageId, file, downloaded && file.exists(), state, 0);
            }
            case 4: {
                File file = new File(dir, messageId + ".mp4");
                return new CachedFileEntry(messageId, file, downloaded && file.exists(), state, 0);
            }
            default: {
                File file = new File(dir, messageId + ".wav");
                return new Voicemail(messageId, file, downloaded && file.exists(), state, 0);
            }
        }
    }
}
