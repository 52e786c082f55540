/*
 * File cache entry for one voicemail message; it passes all values to FileCacheEntry and rejects a
 * null file or cacheData after the superclass constructor has run.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;

public final class Voicemail extends FileCacheEntry {
    public Voicemail(long messageId, File file, boolean isListened, CacheData cacheData, int totalSize) {
        super(messageId, file, isListened, cacheData, totalSize);
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(cacheData, "cacheData");
    }
}
