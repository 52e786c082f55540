package max;

import androidx.lifecycle.LiveData;

public final class LiveDataMapper<I, O> implements MapFunction {
    public final LiveData source;
    public final TwoArgFunction transform;

    public LiveDataMapper(LiveData source, TwoArgFunction transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public Object apply(Object input) {
        LiveData src = this.source;
        TwoArgFunction fn = this.transform;
        Intrinsics.f(fn, "$this$invoke");
        // Each apply returns a new mapped LiveData over the same source, with input bound into the
        // transform call.
        return ThemeAttrs.map(src, new TransformCall(fn, input));
    }
}
