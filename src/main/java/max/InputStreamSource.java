/*
 * Adapts a blocking InputStream to the Source interface by reading straight into the tail segment
 * of a Buffer, checking the shared timeout before each read. Checked exceptions from the stream
 * are rethrown undeclared through sneakyThrow.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.io.InputStream;

public final class InputStreamSource implements Source {
    public final InputStream input;
    public final Timeout timeout;

    public InputStreamSource(InputStream inputStream, Timeout timeout) {
        Intrinsics.checkNotNullParameter(inputStream, "input");
        Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.input = inputStream;
        this.timeout = timeout;
    }

    @Override
    public void close() {
        try {
            this.input.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // max.Source
    public long read(Buffer buffer, long byteCount) {
        try {
            Intrinsics.checkNotNullParameter(buffer, "sink");
            // A zero request returns at once, before the timeout check or any segment allocation.
            if (byteCount == 0) {
                return 0;
            }
            if (!(byteCount >= 0)) {
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            }
            try {
                this.timeout.throwIfReached();
                Segment writableSegment = buffer.writableSegment(1);
                // Each call fills at most one segment. With limit at 8000 and byteCount 1000, only
                // 192 bytes are requested, and read may return fewer.
                int read = this.input.read(writableSegment.data, writableSegment.limit, (int) Math.min(byteCount, (long) (8192 - writableSegment.limit)));
                if (read == -1) {
                    // At end of stream an empty tail segment, with pos equal to limit, is unlinked
                    // and returned to the pool, so the buffer is not left holding an empty
                    // segment.
                    if (writableSegment.pos == writableSegment.limit) {
                        buffer.head = writableSegment.unlink();
                        SegmentPool.recycle(writableSegment);
                    }
                    return -1;
                }
                writableSegment.limit += read;
                buffer.size += (long) read;
                return (long) read;
            } catch (AssertionError e) {
                // Socket-related assertion errors become IOException; any other AssertionError
                // propagates unchanged.
                if (ErrorChecks.isSocketError(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // max.Source
    public Timeout timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "source(" + this.input + ')';
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
