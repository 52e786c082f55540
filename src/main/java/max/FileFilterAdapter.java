package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter that delegates to {@link IsFileFilter}.
 */
public final class FileFilterAdapter implements FileFilter {
    // The function argument is not used; the filter always delegates to IsFileFilter.
    public FileFilterAdapter(Function1 Function1) {
    }

    @Override
    public final boolean accept(File file) {
        // The check rejects a null result before it is unboxed to a boolean.
        Object invoke = IsFileFilter.INSTANCE.invoke(file);
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
        return (Boolean) invoke;
    }
}
