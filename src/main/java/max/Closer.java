package max;

import java.io.Closeable;
import java.io.IOException;

/**
 * Null-safe closing of cursors, streams and other Closeables.
 */
public final class Closer {
    public static final TaggedLogger LOG = new TaggedLogger(Closer.class);

    private Closer() {
    }

    /** Closes the resource if there is one; a failure to close is logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            LOG.warn("Failed to close " + e);
        }
    }

    /** Closes the resource if there is one, ignoring any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException ignored) {
            // Nothing to do: the caller has finished with the resource either way.
        }
    }
}
