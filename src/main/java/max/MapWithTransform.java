package max;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import kotlin.jvm.functions.Function1;

/**
 * For one value of the switch source, a LiveData of the mapper's result over that value and the
 * latest values of three more sources, recomputed whenever any of them changes.
 */
public final class MapWithTransform<T> implements Function1<Object, LiveData<T>> {
    public final LiveData<?> second;
    public final LiveData<?> third;
    public final LiveData<?> fourth;
    public final QuadFunction mapper;

    public MapWithTransform(LiveData<?> second, LiveData<?> third, LiveData<?> fourth, QuadFunction mapper) {
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.mapper = mapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public LiveData<T> invoke(Object value) {
        MediatorLiveData<T> result = new MediatorLiveData<>();
        result.addSource(second, ignored -> update(result, value));
        result.addSource(third, ignored -> update(result, value));
        result.addSource(fourth, ignored -> update(result, value));
        return result;
    }

    @SuppressWarnings("unchecked")
    private void update(MediatorLiveData<T> result, Object value) {
        // Nothing is emitted until each of the three sources has a value.
        if (second.getValue() == null || third.getValue() == null || fourth.getValue() == null) {
            return;
        }
        result.setValue((T) mapper.invoke(value, second.getValue(), third.getValue(), fourth.getValue()));
    }
}
