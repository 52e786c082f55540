/*
 * Builds a new ExecutingDispatcher on each get(), taking a fresh value from each of the five
 * injected providers at that moment rather than at construction.
 */
package max;

import javax.inject.Provider;
import java.util.concurrent.Executor;

public final class TransportRuntimeFactory implements Provider {

  public TransportRuntimeFactory(Provider<Executor> executorProvider, Provider<NameResolver> eventStoreProvider, Provider<CallListUpdater> eventSchedulerProvider, Provider<EventStore> workerProvider, Provider<TransportClock> clockProvider) {
    this.executorProvider = executorProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.eventSchedulerProvider = eventSchedulerProvider;
    this.workerProvider = workerProvider;
    this.clockProvider = clockProvider;
  }
  
  
  @Override
  public Object get() {
    // Arguments follow the dispatcher's parameter order: executor, name resolver, call list
    // updater, event store, clock; each cast matches its provider's declared type.
    return new ExecutingDispatcher((Executor) executorProvider.get(), (NameResolver) eventStoreProvider.get(), (CallListUpdater)eventSchedulerProvider.get(), (EventStore) workerProvider.get(), (TransportClock) clockProvider.get());
  }
  public final Provider<Executor> executorProvider;
  public final Provider<NameResolver> eventStoreProvider;
  public final Provider<CallListUpdater> eventSchedulerProvider;
  public final Provider<EventStore> workerProvider;
  public final Provider<TransportClock> clockProvider;


}
