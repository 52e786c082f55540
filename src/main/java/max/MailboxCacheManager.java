/*
 * Keeps one lazily built MailboxCache and prunes on-disk cache directories that match no mailbox
 * in the database. removeStaleCaches deletes unmatched subdirectories of the cache root and drops
 * the in-memory cache if its mailbox is gone, after which getOrCreateCache rebuilds it on demand.
 * Creation and reads are synchronized on this manager; removeStaleCaches writes the volatile field
 * without that lock.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

public final class MailboxCacheManager {
  public static final TaggedLogger LOG = new TaggedLogger(
    MailboxCacheManager.class);
  public final Executor executor;
  public volatile MailboxCache mailboxCache;
  public final MailboxCacheListener cacheListener;
  public final Context context;
  public final MessageTableDao messagesRepository;
  public final CacheUtils cacheUtils;
  public final DatabaseAdapter db;

  public MailboxCacheManager(Context context, DatabaseAdapter db, MessageTableDao messagesRepository,
                      CacheUtils cacheUtils, Executor executor) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(db, "db");
    Intrinsics.checkNotNullParameter(messagesRepository, "messagesRepository");
    Intrinsics.checkNotNullParameter(cacheUtils, "cacheUtils");
    Intrinsics.checkNotNullParameter(executor, "executor");
    this.context = context;
    this.db = db;
    this.messagesRepository = messagesRepository;
    this.cacheUtils = cacheUtils;
    this.executor = executor;
    // The listener receives this manager and is registered with the context during construction.
    MailboxCacheListener listener = new MailboxCacheListener(this);
    listener.register(context);
    this.cacheListener = listener;
  }

  public final void removeStaleCaches() {
    LOG.info("Remove any out of date cache directories");
    Cursor cursor = this.db.queryMailboxes();
    // Holds the mailbox numbers from the number column; a null cursor leaves the set empty, so
    // every cache subdirectory counts as stale.
    HashSet hashSet = new HashSet<>();
    if (cursor != null) {
      int columnIndex = cursor.getColumnIndex("number");
      while (cursor.moveToNext()) {
        hashSet.add(cursor.getString(columnIndex));
      }
      cursor.close();
    }
    // Scans the cache root; a null root is skipped.
    File[] dirs = {this.cacheUtils.getCacheRoot(this.context)};
    for (int d = 0; d < dirs.length; d++) {
      File file = dirs[d];
      if (file != null) {
        String message = "Look for missing mailboxes in " + file;
        String[] list = file.list();
        // file.list() returns null when the root is not a directory or cannot be read, and then
        // nothing is deleted.
        if (list != null) {
          int length = list.length;
          for (int i = 0; i < length; i++) {
            String name = list[i];
            // Only subdirectories whose name is not a known mailbox number are removed; plain
            // files stay. Example: numbers 100 and 200 with entries 100, 300 and notes.txt delete
            // only 300, if it is a directory.
            if (!hashSet.contains(name) &&
                    new File(file, name).isDirectory()) {
              File mailboxDir = new File(file, name);
              try {
                this.cacheUtils.delete(mailboxDir);
              } catch (IOException e) {
                // A failed delete is logged and the scan continues with the next entry.
                LOG.errorWithStack("Exception while trying to delete " + mailboxDir, e);
              }
            }
          }
        }
      }
    }
    MailboxCache cache = this.mailboxCache;
    // If the known numbers do not include the cached mailbox number, the in-memory cache is dropped, and
    // getOrCreateCache builds a new one next time.
    if (cache != null &&
        !kotlin.collections.CollectionsKt.contains(hashSet,
          cache != null ? cache.mailbox.mailboxNumber : null)) {
      this.mailboxCache = null;
    }
  }

  public final synchronized MailboxCache getCurrentCache() {
    return this.mailboxCache;
  }

  public final synchronized MailboxCache getOrCreateCache() {
    MailboxCache cache = getCurrentCache();

    if (cache == null) {
      LOG.info("Create a new cache for mailbox");
      cache = new MailboxCache(new MessageCache(this.messagesRepository),
        new FileCache(this.db, this.messagesRepository, this.context, this.cacheUtils),
        this.cacheUtils);
      this.mailboxCache = cache;
    }
    return cache;
  }

  public final synchronized List<MailboxCache> getAllCaches() {
    List<MailboxCache> list = new ArrayList<>();
    Cursor cursor = this.db.queryMailboxes();
    try {
      // getOrCreateCache returns the one shared cache each time, so the list repeats the same
      // instance once per mailbox row.
      while (cursor != null && cursor.moveToNext()) {
        list.add(getOrCreateCache());
      }
    } catch (Throwable e) {
      // On failure the cursor is closed with the error attached and the error is rethrown; on
      // success the cursor is closed below.
      try {
        throw e;
      } finally {
        CloseableKt.closeFinally(cursor, e);
      }
    }
    CloseableKt.closeFinally(cursor, null);
    return list;
  }
}
