package max;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import kotlin.jvm.functions.Function1;

/** LiveData that follows the LiveData the mapper gives for each value of the source. */
public final class LiveDataTransforms {
    private LiveDataTransforms() {
    }

    @SuppressWarnings("unchecked")
    public static <I, O> LiveData<O> switchMap(LiveData<I> source, Function1 mapper) {
        return Transformations.switchMap(source, value -> (LiveData<O>) mapper.invoke(value));
    }
}
