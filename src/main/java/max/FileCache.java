package max;

import android.content.Context;

/**
 * Where a mailbox cache finds its message files: the database, the message store whose rows
 * describe each message, the context that gives the cache root, and the cache utilities.
 */
public final class FileCache {
    public final DatabaseAdapter db;
    public final MessageTableDao messagesRepository;
    public final Context context;
    public final CacheUtils cacheUtils;

    public FileCache(DatabaseAdapter db, MessageTableDao messagesRepository, Context context, CacheUtils cacheUtils) {
        this.db = db;
        this.messagesRepository = messagesRepository;
        this.context = context;
        this.cacheUtils = cacheUtils;
    }
}
