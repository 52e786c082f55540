/*
 * Consumes each write by skipping byteCount bytes of the source; close and flush do nothing and
 * d() returns e94.d.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class SkippingSink implements b94 {
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public e94 d() {
        return e94.d;
    }

    @Override
    public void w(i84 buffer, long byteCount) {
        Intrinsics.checkNotNullParameter(buffer, "source");
        buffer.skip(byteCount);
    }
}
