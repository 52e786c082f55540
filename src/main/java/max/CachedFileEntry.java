/*
 * Subclass of FileCacheEntry that passes all five constructor arguments unchanged to its parent.
 */
package max;

import java.io.File;

public final class CachedFileEntry extends FileCacheEntry {
    public CachedFileEntry(long longValue, File file, boolean flag, CacheData cacheData, int intValue) {
        super(longValue, file, flag, cacheData, intValue);
    }
}
