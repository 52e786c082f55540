/*
 * Abstract downloader entry that holds an integer index and adds Kotlin non-null checks to
 * construction and to copier creation, otherwise passing everything to Downloader.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.InputStream;

public abstract class FileCacheEntry extends Downloader {
    public final int index;

    public FileCacheEntry(long cacheTime, File file, boolean canUseCachedEntry, CacheData cacheData,
            int index) {
        super(cacheTime, file, canUseCachedEntry, cacheData);
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(cacheData, "cacheData");
        this.index = index;
    }

    /**
     * Every copier goes from the given stream into the file; both must be non-null.
     */
    @Override
    public StreamCopier newCopier(InputStream inputStream,
            OutputHandle rwFile, long offset) {
        // Both checks throw before the superclass copier is built, and offset is passed on
        // unchecked.
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(rwFile, "rwFile");
        return super.newCopier(inputStream, rwFile, offset);
    }
}
