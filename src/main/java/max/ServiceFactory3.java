package max;

import javax.inject.Provider;
import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Builds a new Device on every get(), calling each of the seven providers once per call. Nothing
 * is cached here.
 */
public final class ServiceFactory3 implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<NameResolver> nameResolverProvider;
    public final Provider<EventStore> eventStoreProvider;
    public final Provider<CallListUpdater> callListUpdaterProvider;
    public final Provider<TimeSource1> timeSource1Provider;
    public final Provider<TimeProvider> timeSource2Provider;
    public final Provider<Executor> executorProvider;

    /**
     * The parameter order differs from the field order: executor comes before the two time
     * sources, and TimeProvider before TimeSource1. Device takes them in this same order.
     */
    public ServiceFactory3(Provider<Context> contextProvider, Provider<NameResolver> nameResolverProvider, Provider<EventStore> eventStoreProvider, Provider<CallListUpdater> callListUpdaterProvider, Provider<Executor> executorProvider, Provider<TimeProvider> timeSource2Provider, Provider<TimeSource1> timeSource1Provider) {
        this.contextProvider = contextProvider;
        this.nameResolverProvider = nameResolverProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.callListUpdaterProvider = callListUpdaterProvider;
        this.executorProvider = executorProvider;
        this.timeSource2Provider = timeSource2Provider;
        this.timeSource1Provider = timeSource1Provider;
    }

    @Override
    public Object get() {
        // Arguments must follow the constructor order (executor, TimeProvider, TimeSource1), not
        // the field declaration order.
        return new Device(this.contextProvider.get(), this.nameResolverProvider.get(), this.eventStoreProvider.get(), this.callListUpdaterProvider.get(), this.executorProvider.get(), this.timeSource2Provider.get(), this.timeSource1Provider.get());
    }
}
