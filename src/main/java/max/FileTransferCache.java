/*
 * Keeps process-wide maps from transfer id to pending inbound requests and to outgoing transfers,
 * and each access locks the map itself. Decaching removes an entry, cancels it if it is outgoing,
 * and then sets the stored transfer row to status 3 through the content resolver. Completion
 * removes an outgoing entry without touching the store. Also logs and deletes attachment files in
 * the app's filetransfer folder and, optionally, in the provider's attachment directory.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.cysadex.im.IMProvider;

import java.io.File;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public final class FileTransferCache
  implements KoinComponent
{
  /**
   * All state is static, so this instance and any other share the same maps.
   */
  public static final FileTransferCache instance = new FileTransferCache();
  /**
   * Keyed by transfer id; every read and removal in this class synchronizes on this map.
   */
  public static final HashMap<Long, FileTransferRequest> inboundItems;
  public static final TaggedLogger log;
  public static final HashMap<Long, OutgoingFileTransfer> outboundItems;
  
  static
  {
    TaggedLogger logger = new TaggedLogger(FileTransferCache.class);
    log = logger;
    inboundItems = new HashMap();
    outboundItems = new HashMap();
  }
  
  public final void decacheInbound(Context context, long id)
  {
    Intrinsics.checkNotNullParameter(context, "context");
    HashMap<Long, FileTransferRequest> items = inboundItems;
    synchronized (items)
    {
      boolean cached;
      // Re-entering the monitor already held above
      synchronized (inboundItems)
      {
        cached = inboundItems.get(Long.valueOf(id)) != null;
      }
      if (cached)
      {
        log.info("Decache inbound FT item " + id + " because it was cancelled/deleted");
        items.remove(Long.valueOf(id));
      }
    }
    // Runs outside the lock and whether or not an entry was removed, so a stored row for this id
    // is set to status 3 even for an uncached id.
    updateTransferStatus(context, id, 3);
  }
  
  public final void decacheOutbound(Context context, long id)
  {
    Intrinsics.checkNotNullParameter(context, "context");
    HashMap<Long, OutgoingFileTransfer> items = outboundItems;
    synchronized (items)
    {
      boolean cached;
      // Re-entering the monitor already held above
      synchronized (outboundItems)
      {
        cached = outboundItems.get(Long.valueOf(id)) != null;
      }
      if (cached)
      {
        // Fetched before removal so the transfer can still be cancelled after it leaves the map;
        // the cancel runs while the map lock is held.
        OutgoingFileTransfer transfer = items.get(id);
        log.info("Decache outgoing FT item " + id + " because it was cancelled/deleted");
        items.remove(Long.valueOf(id));
        transfer.cancel();
      }
    }
    // As with inbound items, the status update happens whether or not the id was cached.
    updateTransferStatus(context, id, 3);
  }
  
  /**
   * Deletes only the directory's direct entries, not recursively. A missing directory, or a null
   * listing such as for a non-directory or an I/O error, does nothing, and each delete result is
   * ignored.
   */
  public final void deleteFiles(File directory)
  {
    if (!directory.exists()) {
      return;
    }
    File[] files = directory.listFiles();
    if (files != null)
    {
      int count = files.length;
      int k = 0;
      while (k < count)
      {
        File file = files[k];
        TaggedLogger logger = log;
        Intrinsics.checkNotNullExpressionValue(file, "file");
        logger.info("Delete File Transfer attachment: " + file.getName() + ", size= " + file.length());
        file.delete();
        k += 1;
      }
    }
  }
  
  /**
   * The filetransfer folder under the app's files directory is always cleared; the IMProvider
   * attachment directory is cleared only when includeProviderFiles is true.
   */
  public final void clearAttachments(Context context, boolean includeProviderFiles)
  {
    Intrinsics.checkNotNullParameter(context, "context");
    if (includeProviderFiles) {
      deleteFiles(IMProvider.Companion.getAttachmentDir(context));
    }
    deleteFiles(new File(context.getFilesDir(), "filetransfer"));
  }
  
  public final boolean hasInbound(long id)
  {
    boolean cached;
    synchronized (inboundItems)
    {
      cached = inboundItems.get(id) != null;
    }
    return cached;
  }
  
  public final boolean hasOutbound(long id)
  {
    boolean cached;
    synchronized (outboundItems)
    {
      cached = outboundItems.get(id) != null;
    }
    return cached;
  }
  
  /**
   * Writes one log line per direct entry with its name, size and modification time, or a single
   * note for a missing or empty directory.
   */
  public final void logDirectory(File directory)
  {
    if (!directory.exists())
    {
      log.info("  Directory does not exist");
      return;
    }
    File[] files = directory.listFiles();
    if ((files == null) || (files.length == 0))
    {
      log.info("  Directory is empty");
      return;
    }
    // The pattern ends in a space, which appears in each logged timestamp, for example "2020-01-02
    // 03:04:05 ".
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.ENGLISH);
    int count = files.length;
    int i = 0;
    while (i < count)
    {
      File file = files[i];
      TaggedLogger logger = log;
      Intrinsics.checkNotNullExpressionValue(file, "file");
      logger.info("  Filename=" + file.getName() + ", size=" + file.length() + ", modified=" + dateFormat.format(Long.valueOf(file.lastModified())));
      i += 1;
    }
  }
  
  @Override
  public Koin getKoin()
  {
    return KoinJavaComponent.getKoin();
  }
  
  /**
   * Unlike decacheOutbound, this neither cancels the transfer nor updates the stored status, and
   * it logs even when no entry exists.
   */
  public final void removeOutboundOnComplete(long id)
  {
    synchronized (outboundItems)
    {
      log.info("Decache outgoing FT item " + id + " because transfer complete");
      outboundItems.remove(Long.valueOf(id));
    }
  }
  
  /**
   * Looks up the transfer URI for the id, takes the _id of the first row and passes that row id
   * with the status to updateFileStatus. Without a cursor or without rows, nothing is updated.
   */
  public final void updateTransferStatus(Context context, long id, int status)
  {
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(ConversationUris.transferUri(id), null, null, null, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
      ImSessionManager.Companion attachmentUtils = ImSessionManager.Companion;
      Intrinsics.checkNotNullExpressionValue(resolver, "cr");
      attachmentUtils.updateFileStatus(resolver, rowId, status);
    }
    // Reached on every path, so the cursor is released whether or not a row was found.
    Closer.closeQuietly(cursor);
  }
}
