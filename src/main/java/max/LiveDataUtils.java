package max;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Derived LiveData: one source mapped, or two sources combined. */
public final class LiveDataUtils {
    private LiveDataUtils() {
    }

    /** Each value of the source passed through the mapper. */
    @SuppressWarnings("unchecked")
    public static <I, O> LiveData<O> map(LiveData<I> source, Function1 mapper) {
        return Transformations.map(source, value -> (O) mapper.invoke(value));
    }

    /**
     * The combiner's result for the latest values of both sources, recomputed whenever either
     * changes, once the other source has been given a value too.
     */
    @SuppressWarnings("unchecked")
    public static <A, B, O> LiveData<O> combine(LiveData<A> first, LiveData<B> second, Function2 combiner) {
        MediatorLiveData<O> result = new MediatorLiveData<>();
        result.addSource(first, value -> {
            if (second.isInitialized()) {
                result.setValue((O) combiner.invoke(value, second.getValue()));
            }
        });
        result.addSource(second, value -> {
            if (first.isInitialized()) {
                result.setValue((O) combiner.invoke(first.getValue(), value));
            }
        });
        return result;
    }
}
