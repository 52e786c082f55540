/*
 * A d94 that reads through the k84 source, hands each newly read span to sink.z together with
 * buffer.c(), and then calls buffer.r(). The closed flag makes sure the failure callback, or the
 * closing of the buffer, runs at most once. A read error fires timeoutCallback.a() and is
 * rethrown, and end of stream closes the buffer and returns -1.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class TimeoutSource
        implements d94 {
    public final j84 buffer;

    public final k84 source;

    public boolean closed;
    public final y44 timeoutCallback;

    public TimeoutSource(k84 bufferedSource, y44 onRead, j84 inputBuffer) {
        this.source = bufferedSource;
        this.timeoutCallback = onRead;
        this.buffer = inputBuffer;
    }

    @Override
    public long Y(i84 sink, long byteCount) {
        try {
            Intrinsics.checkNotNullParameter(sink, "sink");
            long bytesRead;
            try {
                // lets the IOException that the source throws undeclared be caught here
                if (false) {
                    throw (IOException) null;
                }
                // The source fills sink with up to byteCount bytes.
                bytesRead = this.source.Y(sink, byteCount);
            } catch (IOException e) {
                // The flag is set before the callback runs, so a second failure won't call it
                // again.
                if (!this.closed) {
                    this.closed = true;
                    this.timeoutCallback.a();
                }
                throw e;
            }
            if (bytesRead == -1L) {
                if (!this.closed) {
                    this.closed = true;
                    this.buffer.close();
                }
                return -1L;
            }
            // The new bytes end at sink.m, so they start at sink.m - bytesRead.
            sink.z(this.buffer.c(), sink.m - bytesRead, bytesRead);
            this.buffer.r();
            return bytesRead;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() {
        // When the stream is still open and t44.h with a 100 ms limit returns false, the callback
        // fires once. The source is closed in every case.
        if (!this.closed && !t44.h(this, 100, TimeUnit.MILLISECONDS)) {
            this.closed = true;
            this.timeoutCallback.a();
        }
        this.source.close();
    }

    @Override
    public e94 d() {
        return this.source.d();
    }

    // rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
