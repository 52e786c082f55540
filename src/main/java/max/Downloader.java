package max;

import java.io.File;
import java.io.InputStream;

/**
 * The body of one message, downloaded into a local file and kept in the mailbox cache. complete is
 * set once the whole body has been written; an incomplete download is discarded.
 */
public abstract class Downloader implements Message {
    public static final TaggedLogger LOG = new TaggedLogger(Downloader.class);

    public final File file;
    public volatile boolean complete;
    public volatile long bytesDownloaded;
    public volatile long totalBytes = -1;

    public final long messageId;
    public final CacheData cacheData;
    public volatile ProgressListener listener;

    /** complete says whether the file already holds the whole body. */
    public Downloader(long messageId, File file, boolean complete, CacheData cacheData) {
        this.messageId = messageId;
        this.file = file;
        this.complete = complete;
        this.cacheData = cacheData;
    }

    @Override
    public boolean isDownloaded() {
        return complete && file.exists();
    }

    /** The downloaded fraction of the body, 0 to 1; 0 while the length is unknown. */
    public float downloadProgress() {
        if (isDownloaded()) {
            return 1f;
        }
        long total = totalBytes;
        return total > 0 ? (float) bytesDownloaded / total : 0f;
    }

    /** A copier of the given stream into the handle; the caller sets this downloader as its listener. */
    public StreamCopier newCopier(InputStream stream, OutputHandle handle, long contentLength) {
        totalBytes = contentLength;
        bytesDownloaded = 0;
        return new StreamCopier(stream, handle, contentLength);
    }

    public void onProgress(long copied) {
        bytesDownloaded = copied;
        ProgressListener l = listener;
        if (l != null) {
            l.onProgress(copied, totalBytes);
        }
    }

    public void onComplete() {
        complete = true;
        ProgressListener l = listener;
        if (l != null) {
            l.onComplete();
        }
    }

    /** Deletes what was written of an incomplete download. */
    public void discard() {
        complete = false;
        bytesDownloaded = 0;
        if (file.exists() && !file.delete()) {
            LOG.warn("Could not delete incomplete download");
        }
        ProgressListener l = listener;
        if (l != null) {
            l.onError();
        }
    }
}
