/*
 * Injection provider that builds a new SessionInfo on every get call. Each call fetches two
 * TimeProviders, a SessionStore and a SessionMonitor afresh from their own providers, so their
 * scoping decides whether those instances are shared.
 */
package max;

import javax.inject.Provider;
public final class SessionInfoProvider implements Provider {
   public final Provider<TimeProvider> firstTimeSource;
   public final Provider<TimeProvider> secondTimeSource;
   public final Provider<SessionStore> sessionStoreProvider;
   public final Provider<SessionMonitor> sessionMonitorProvider;

   public SessionInfoProvider(Provider<TimeProvider> firstTimeSource, Provider<TimeProvider> secondTimeSource, Provider<SessionStore> sessionStoreProvider, Provider<SessionMonitor> sessionMonitorProvider) {
      this.firstTimeSource = firstTimeSource;
      this.secondTimeSource = secondTimeSource;
      this.sessionStoreProvider = sessionStoreProvider;
      this.sessionMonitorProvider = sessionMonitorProvider;
   }

   @Override
   public Object get() {
      // Dependencies are fetched in constructor-argument order. Swapping the two time sources
      // would swap their roles inside SessionInfo.
      TimeProvider firstSource = this.firstTimeSource.get();
      TimeProvider secondSource = this.secondTimeSource.get();
      Object store = this.sessionStoreProvider.get();
      Object monitor = this.sessionMonitorProvider.get();
      return new SessionInfo(firstSource, secondSource, (SessionStore)store, (SessionMonitor)monitor);
   }
}
