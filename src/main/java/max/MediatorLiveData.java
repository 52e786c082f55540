package max;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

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
        Source<?> existing = sources.putIfAbsent(source, e);
        if (existing != null && existing.observer != observer) {
            throw new IllegalArgumentException(
                    "This source was already added with the different observer");
        }
        if (existing != null) {
            return;
        }
        // The source is subscribed immediately only while this mediator has active observers.
        // Otherwise onActive subscribes it later.
        if (hasActiveObservers()) {
            e.plug();
        }
    }

    @Override
    public void onActive() {
        // Each source is handed its own Source wrapper, the same object onInactive later removes.
        for (Map.Entry<LiveData<?>,
                Source<?>> source : sources) {
            Source value = source.getValue();
            value.plug();
        }
    }

    @Override
    public void onInactive() {
        for (Map.Entry<LiveData<?>,
                Source<?>> source : sources) {
            Source value = source.getValue();
            value.liveData.removeObserver(value);
        }
    }

    public static class Source<V> implements Observer<V> {
        public final LiveData<V> liveData;
        public final Observer<? super V> observer;
        /**
         * The value last forwarded; the current value that observeForever hands back on
         * re-subscribing is dropped when it is that same value.
         */
        public Object lastValue;
        public boolean forwarded;
        public boolean replugged;

        public Source(LiveData<V> liveData, final Observer<? super V> observer) {
            this.liveData = liveData;
            this.observer = observer;
        }

        public void plug() {
            // observeForever hands back the current value synchronously, so the check only
            // covers that delivery.
            replugged = forwarded;
            liveData.observeForever(this);
            replugged = false;
        }

        @Override
        public void onChanged(V v) {
            boolean repeat = replugged && lastValue == v;
            replugged = false;
            if (!repeat) {
                lastValue = v;
                forwarded = true;
                observer.onChanged(v);
            }
        }
    }
}
