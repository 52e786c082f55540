/*
 * Stateless Kotlin one-argument function shared through INSTANCE. It casts its argument to
 * SourceItem, checks it is non-null and converts it with KotlinStdlib.toResult.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ResultMapper extends Lambda implements Function1 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    @Override
    public Object invoke(Object value) {
        SourceItem item = (SourceItem) value;
        Intrinsics.checkNotNullExpressionValue(item, "it");
        return KotlinStdlib.toResult(item);
    }

    public ResultMapper() {
        // Arity 1 matches Function1.
        super(1);
    }
}
