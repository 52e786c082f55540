package max;

import java.io.File;

/**
 * A fax kept in the mailbox cache as a PDF file.
 */
public final class FaxMessage extends FileCacheEntry {
    public FaxMessage(long messageId, File file, boolean complete, CacheData cacheData, int index) {
        super(messageId, file, complete, cacheData, index);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /** Drops the listener of an earlier download. */
    public void reset() {
        this.listener = null;
    }
}
