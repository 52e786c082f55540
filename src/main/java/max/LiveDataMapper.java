/*
 * apply maps each input to a LiveData derived from the fixed source. It wraps the stored
 * two-argument function and the input in a TransformCall and passes both to ThemeAttrs.map.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import androidx.lifecycle.LiveData;

public final class LiveDataMapper<I, O> implements MapFunction {
    public final LiveData source;
    public final Function2 transform;

    public LiveDataMapper(LiveData source, Function2 transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public Object apply(Object input) {
        LiveData src = this.source;
        Function2 fn = this.transform;
        Intrinsics.checkParameterIsNotNull(fn, "$this$invoke");
        return ThemeAttrs.map(src, new TransformCall(fn, input));
    }
}
