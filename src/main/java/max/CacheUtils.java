package max;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the mailbox caches live on disk, and removal of a cache directory. MailboxCacheManager
 * and MailboxCache use it.
 */
public final class CacheUtils {

    /** The root of the per-mailbox cache directories, or null while external storage is unavailable. */
    public File getCacheRoot(Context context) {
        return context.getExternalCacheDir();
    }

    /** Deletes the file, or the directory and everything under it. */
    public void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
