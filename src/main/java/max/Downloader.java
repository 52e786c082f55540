package max;

import java.io.File;
import java.io.InputStream;

/**
 * The body of one message, downloaded into a local file. complete is set once the whole body has
 * been written; an incomplete download is discarded.
 */
public final class Downloader {
    public static final TaggedLogger LOG = new TaggedLogger(Downloader.class);

    public final File file;
    public volatile boolean complete;
    public volatile long bytesDownloaded;
    public volatile long totalBytes = -1;

    public Downloader(File file) {
        this.file = file;
    }

    /** A copier of the given stream into the handle; the caller sets this downloader as its listener. */
    public StreamCopier newCopier(InputStream stream, OutputHandle handle, long contentLength) {
        totalBytes = contentLength;
        bytesDownloaded = 0;
        return new StreamCopier(stream, handle, contentLength);
    }

    public void onProgress(long copied) {
        bytesDownloaded = copied;
    }

    public void onComplete() {
        complete = true;
    }

    /** Deletes what was written of an incomplete download. */
    public void discard() {
        complete = false;
        bytesDownloaded = 0;
        if (file.exists() && !file.delete()) {
            LOG.warn("Could not delete incomplete download");
        }
    }
}
