/*
 * Builds a dependency graph of call-handling providers from an Android context, all wired inside
 * the constructor. Each provider is created after the providers it takes as arguments, so the
 * constructor's order of steps matters. The executor, notifier, callback and coordinator providers
 * are wrapped in ScopedProvider_Factory unless they already are one. The callback provider is
 * shared by the event dispatcher, transport runtime, service factory and pipeline factory, and
 * some of them receive it in two argument positions. The session repository, token cache, runtime,
 * service and pipeline factories are stored in public fields and also kept in typed locals for the
 * next steps.
 */
package max;

import android.content.Context;

import java.util.Objects;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class CallDependencies extends ComponentBase {

    public Provider<Executor> executorProvider;
    public Provider<Context> contextProvider;
    public Provider sessionRepository;
    public Provider notifierProvider;
    public Provider configStore;
    public Provider<CallbackProvider> callbackProvider;
    public Provider<TokenCache> tokenCache;
    public Provider<CallListUpdater> eventDispatcher;
    public Provider<ExecutingDispatcher> upliftController;
    public Provider<Device> mediaController;
    public Provider<CallPipeline> transferController;
    public Provider<Configuration2> coordinator;

    @SuppressWarnings("unchecked")
    public CallDependencies(Context context, Builder builder) {
        Provider executorSource = ExecutorSources_ParallelExecutorFactory_Factory.InstanceHolder.INSTANCE;
        Object unset = ScopedProvider_Factory.UNSET;
        // The instanceof check keeps a provider from being wrapped twice; the same pattern is used
        // for the notifier, callbacks and coordinator.
        this.executorProvider = !(executorSource instanceof ScopedProvider_Factory) ? new ScopedProvider_Factory(executorSource) : executorSource;
        // A null context fails here with a NullPointerException, before any factory that depends
        // on it is built.
        Objects.requireNonNull(context, "instance cannot be null");
        InstanceFactory contextFactory = new InstanceFactory(context);
        this.contextProvider = contextFactory;
        ProviderFactory2_Factory providerFactory = ProviderFactory2_Factory.InstanceHolder.INSTANCE;
        DefaultFactory_Factory defaultFactory = DefaultFactory_Factory.InstanceHolder.INSTANCE;
        // The assignment inside the cast stores the field and keeps a typed local in one step, so
        // later factories can take the concrete type.
        SessionRepositoryFactory sessionFactory = (SessionRepositoryFactory) (this.sessionRepository = new SessionRepositoryFactory(contextFactory, providerFactory, defaultFactory));
        Provider notifierFactory = new NotifierFactory_Factory(contextFactory, sessionFactory);
        this.notifierProvider = !(notifierFactory instanceof ScopedProvider_Factory) ? new ScopedProvider_Factory(notifierFactory) : notifierFactory;
        // Reads back the field just set, so this is the same InstanceFactory as contextFactory.
        Provider<Context> contextSource = this.contextProvider;
        EventsPackageProvider_Factory eventsPackageFactory = EventsPackageProvider_Factory.InstanceHolder.INSTANCE;
        RetryCount_Factory retryCountFactory = RetryCount_Factory.InstanceHolder.INSTANCE;
        ConfigStore_Factory configStoreFactory = (ConfigStore_Factory) (this.configStore = new ConfigStore_Factory(contextSource, eventsPackageFactory, retryCountFactory));
        CallbackHelperFactory_Factory callbackHelperFactory = CallbackHelperFactory_Factory.InstanceHolder.INSTANCE;
        CallbackProviderFactory_Factory callbackFactory = new CallbackProviderFactory_Factory(providerFactory, defaultFactory, callbackHelperFactory, configStoreFactory);
        Provider scopedCallbacks;
        // The cast to Object is needed for this instanceof to compile, because the local's static
        // type is the concrete factory class.
        if ((Object) callbackFactory instanceof ScopedProvider_Factory) {
            scopedCallbacks = callbackFactory;
        } else {
            scopedCallbacks = new ScopedProvider_Factory(callbackFactory);
        }
        this.callbackProvider = scopedCallbacks;
        TokenCacheFactory_Factory tokenCacheFactory = (TokenCacheFactory_Factory) (this.tokenCache = new TokenCacheFactory_Factory(providerFactory));
        Provider<Context> contextSource2 = this.contextProvider;
        // Takes the scoped callbacks rather than the unwrapped callbackFactory, so every consumer
        // below shares the one wrapped instance.
        EventDispatcherFactory_Factory dispatcherFactory = new EventDispatcherFactory_Factory(contextSource2, scopedCallbacks, tokenCacheFactory, defaultFactory);
        this.eventDispatcher = dispatcherFactory;
        Provider<Executor> executorSource2 = this.executorProvider;
        Provider notifierSource = this.notifierProvider;
        // The scoped callbacks are passed twice, filling two separate parameters of the runtime
        // factory.
        TransportRuntimeFactory_Factory runtimeFactory = (TransportRuntimeFactory_Factory) (this.upliftController = new TransportRuntimeFactory_Factory(executorSource2, notifierSource, dispatcherFactory, scopedCallbacks, scopedCallbacks));
        ServiceFactory3_Factory serviceFactory = (ServiceFactory3_Factory) (this.mediaController = new ServiceFactory3_Factory(contextSource2, notifierSource, scopedCallbacks, dispatcherFactory, executorSource2, scopedCallbacks, providerFactory));
        CallPipelineFactory pipelineFactory = (CallPipelineFactory) (this.transferController = new CallPipelineFactory(executorSource2, scopedCallbacks, dispatcherFactory, scopedCallbacks));
        // Built last because it needs the runtime, service and pipeline factories created just
        // above.
        Provider coordinatorFactory = new ConfigurationProvider_Factory(providerFactory, defaultFactory, runtimeFactory, serviceFactory, pipelineFactory);
        this.coordinator = !(coordinatorFactory instanceof ScopedProvider_Factory) ? new ScopedProvider_Factory(coordinatorFactory) : coordinatorFactory;
    }

    public static final class Builder {
    }
}
