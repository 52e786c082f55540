/*
 * Observer that switches a MediatorLiveData to follow whichever LiveData the mapper returns for
 * each new input, forwarding that source's values into the mediator.
 */
package max;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public final class TransformedLiveDataObserver<I, O> implements Observer<I> {
    public LiveData<O> source;
    public final Function<I, LiveData<O>> mapper;
    public final MediatorLiveData<O> mediator;

    public TransformedLiveDataObserver(Function mapper, MediatorLiveData<O> mediator) {
        this.mapper = mapper;
        this.mediator = mediator;
    }

    @Override
    public void onChanged(I i) {
        LiveData<O> liveData = mapper.apply(i);
        // The same source again keeps the current subscription, so no duplicate forwarding
        // observer is added.
        if (source == liveData) {
            return;
        }
        // The old source is detached before the new one is added, so late values from it can no
        // longer reach the mediator.
        if (source != null) {
            MediatorLiveData<O> mediatorLiveData = mediator;
            MediatorLiveData.Source sourceRemove = (MediatorLiveData.Source) mediatorLiveData.sources.remove(source);
            if (sourceRemove != null) {
                sourceRemove.liveData.removeObserver(sourceRemove);
            }
        }
        source = liveData;
        // A null result leaves the mediator with no source, and it keeps its last value.
        if (liveData != null) {
            MediatorLiveData<O> mediatorLiveData2 = mediator;
            mediatorLiveData2.addSource(liveData, new Observer<O>() {
                @Override
                public void onChanged(O o) {
                    mediator.setValue(o);
                }
            });
        }
    }
}
