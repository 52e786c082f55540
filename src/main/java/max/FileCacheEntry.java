package max;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCacheEntry extends CacheEntryBase {
    public final int index;

    public FileCacheEntry(long cacheTime, File file, boolean canUseCachedEntry, CacheData cacheData,
            int index) {
        super(cacheTime, file, canUseCachedEntry, cacheData);
        Intrinsics.e(file, "file");
        Intrinsics.e(cacheData, "cacheData");
        this.index = index;
    }

    /**
     * Every reader is a StreamCacheReader over the given stream and file; both must be non-null.
     */
    @Override
    public CacheReader createReader(InputStream inputStream,
            RwFile rwFile, long offset) throws IOException {
        Intrinsics.e(inputStream, "inputStream");
        Intrinsics.e(rwFile, "rwFile");
        return new StreamCacheReader(inputStream, rwFile);
    }
}
