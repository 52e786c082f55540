/*
 * Wraps a Sink so that the first IOException from write, flush or close goes to a callback instead
 * of being thrown. The failed flag is shared by all three methods. Once it is set, close and flush
 * return at once and write discards its bytes, so the callback fires at most once per sink.
 */
package max;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import java.io.IOException;

public class ErrorHandlingSink extends ForwardingSink {
    /**
     * Set on the first caught IOException and never cleared.
     */
    public boolean failed;
    public final Function1<IOException, Unit> onException;

    public ErrorHandlingSink(Sink delegate, Function1<? super IOException, Unit> onException) {
        super(delegate);
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        Intrinsics.checkNotNullParameter(onException, "onException");
        this.onException = (Function1<IOException, Unit>) onException;
    }

    @Override
    public void close() {
        if (this.failed) {
            return;
        }
        try {
            super.close();
        } catch (IOException e) {
            this.failed = true;
            this.onException.invoke(e);
        }
    }

    @Override
    public void flush() {
        if (this.failed) {
            return;
        }
        try {
            this.delegate.flush();
        } catch (IOException e) {
            this.failed = true;
            this.onException.invoke(e);
        }
    }

    @Override
    public void write(Buffer source, long byteCount) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (this.failed) {
            // The bytes are still consumed from source, so the caller's buffer advances as if they
            // were written. For example, a 100-byte write after a failure drops those 100 bytes.
            source.skip(byteCount);
            return;
        }
        try {
            super.write(source, byteCount);
        } catch (IOException e) {
            this.failed = true;
            this.onException.invoke(e);
        }
    }
}
