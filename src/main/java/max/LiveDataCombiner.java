package max;

import androidx.lifecycle.LiveData;

/**
 * So we can create a live data that depends on other live data values.
 */
public final class LiveDataCombiner<I, O> implements MapFunction {
    public final LiveData<O> second;
    public final CombineFunction mapper;
    public final LiveData<I> first;

    public LiveDataCombiner(final LiveData<O> second, final LiveData<I> first,
                            final CombineFunction mapper) {
        this.second = second;
        this.first = first;
        this.mapper = mapper;
    }

    @Override
    public Object apply(final Object v) {
        // Each applied value builds a new combined LiveData over second and first, and the
        // callback hands that value to the mapper.
        return LiveDataUtils.combine(second, first, new CombineCallback(mapper, v));
    }
}
