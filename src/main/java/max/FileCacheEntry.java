package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCacheEntry extends CacheEntryBase {
    public final int index;

    public FileCacheEntry(long cacheTime, File file, boolean canUseCachedEntry, CacheData cacheData,
            int index) {
        super(cacheTime, file, canUseCachedEntry, cacheData);
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(cacheData, "cacheData");
        this.index = index;
    }

    /**
     * Every reader is a StreamCacheReader over the given stream and file; both must be non-null.
     */
    @Override
    public CacheReader createReader(InputStream inputStream,
            RwFile rwFile, long offset) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(rwFile, "rwFile");
        return new StreamCacheReader(inputStream, rwFile);
    }
}
