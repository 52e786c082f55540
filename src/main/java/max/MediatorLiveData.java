package max;

import androidx.lifecycle.LiveData;

import java.util.Map;

/**
 * LiveData which observes other LiveData sources while it is active.
 * <p>
 * Each source is paired with an observer, which is called whenever that source changes.
 *
 * @param <T> The type of data emitted by this mediator.
 */
public class MediatorLiveData<T> extends MutableLiveData<T> {
    public SafeIterableMap<LiveData<?>,
            Source<?>> sources = new SafeIterableMap<>();

    /**
     * Starts to listen to the given {@code LiveData}; {@code observer} is invoked
     * when the {@code LiveData} data is changed, but only while this mediator is active.
     *
     * @param source   the {@code LiveData} to listen to
     * @param observer the observer that will receive events
     * @param <S>      the type of data hold by {@code source} LiveData
     * @throws IllegalArgumentException if the source was already added with another observer
     */
    public <S> void addSource(LiveData<S> source, Observer<? super S> observer) {
        Source<S> e = new Source<>(source, observer);
        // A non-null result from the map means the source was registered earlier. The same
        // observer returns quietly, while a different one throws below.
        Source<?> existing = sources.g(source, e);
        if (existing != null && existing.observer != observer) {
            throw new IllegalArgumentException(
                    "This source was already added with the different observer");
        }
        if (existing != null) {
            return;
        }
        // The source is subscribed immediately only when e() is true. Otherwise onActive
        // subscribes it later.
        if (e()) {
            e.liveData.g(e);
        }
    }

    @Override
    public void onActive() {
        // Each source is handed its own Source wrapper, the same object onInactive later passes to
        // k.
        for (Map.Entry<LiveData<?>,
                Source<?>> source : sources) {
            Source value = source.getValue();
            value.liveData.g(value);
        }
    }

    @Override
    public void onInactive() {
        for (Map.Entry<LiveData<?>,
                Source<?>> source : sources) {
            Source value = source.getValue();
            value.liveData.k(value);
        }
    }

    public static class Source<V> implements Observer<V> {
        public final LiveData<V> liveData;
        public final Observer<? super V> observer;
        /**
         * Starts at -1, so the first onChanged is forwarded unless liveData.g is also -1.
         */
        public int lastVersion = -1;

        public Source(LiveData<V> liveData, final Observer<? super V> observer) {
            this.liveData = liveData;
            this.observer = observer;
        }

        @Override
        public void onChanged(V v) {
            // Forwards only when liveData.g differs from the last value seen, so repeated
            // deliveries with the same g are dropped.
            if (lastVersion != liveData.g) {
                lastVersion = liveData.g;
                observer.onChanged(v);
            }
        }
    }
}
