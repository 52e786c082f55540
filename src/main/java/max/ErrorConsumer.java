/*
 * Consumes a throwable for the main activity and logs it with its stack trace; kind picks the
 * branch.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import com.cysadex.main.frontend.MainActivity;

import java.util.Objects;

public final class ErrorConsumer<T> implements Consumer {
    public final int kind;
    public final Object owner;

    @Override
    public final void accept(Object t) {
        int kind = this.kind;
        // Kinds 0 and 1 both cast the owner to MainActivity and log "Error ->" with the stack. Any
        // other kind reaches throw null, which raises a NullPointerException.
        if (kind != 0) {
            if (kind == 1) {
                Throwable th = (Throwable) t;
                Intrinsics.checkNotNullParameter(th, "throwable");
                MainActivity mainActivity = (MainActivity) this.owner;
                TaggedLogger log = MainActivity.LOG;
                Objects.requireNonNull(mainActivity);
                MainActivity.LOG.errorWithStack("Error ->", th);
                return;
            }
            throw null;
        }
        Throwable th2 = (Throwable) t;
        Intrinsics.checkNotNullParameter(th2, "throwable");
        MainActivity mainActivity2 = (MainActivity) this.owner;
        TaggedLogger log2 = MainActivity.LOG;
        Objects.requireNonNull(mainActivity2);
        MainActivity.LOG.errorWithStack("Error ->", th2);
    }

    /**
     * For kinds 0 and 1 the owner must be a MainActivity, or the cast in accept fails.
     */
    public ErrorConsumer(int kind, Object obj) {
        this.kind = kind;
        this.owner = obj;
    }
}
