/*
 * Adds Closeable and an Executor getter to Dispatcher; the static block only checks at class load
 * that the base key and cast helper are non-null.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class ExecutorHolder extends Dispatcher implements Closeable {
    static {
        Dispatcher.Key key = Dispatcher.KEY;
        SafeCast safeCast = SafeCast.INSTANCE;
        Intrinsics.checkParameterIsNotNull(key, "baseKey");
        Intrinsics.checkParameterIsNotNull(safeCast, "safeCast");
    }

    public abstract Executor getExecutor();
}
