/*
 * Destination for bytes written from an okio Buffer, closable and flushable, with a Timeout.
 */
package max;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    @Override
    void close();

    Timeout timeout();

    @Override
    void flush();

    void write(Buffer source, long byteCount);
}
