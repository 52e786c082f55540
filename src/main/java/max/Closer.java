package max;

import java.io.Closeable;
import java.io.IOException;

/** Closes streams, cursors and the like that may be null. */
public final class Closer {
    private static final TaggedLogger LOG = new TaggedLogger(Closer.class);

    private Closer() {
    }

    /** Closes c unless it is null; a failure to close is logged. */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LOG.errorWithStack("Failed to close", e);
            }
        }
    }

    /** Closes c unless it is null, ignoring any failure. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
