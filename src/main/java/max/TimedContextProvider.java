/*
 * Provider that builds a new TimedContext on each get. It pulls a Context and two TimeProvider
 * values from their own providers, in the order context, cache, settings, and passes them in that
 * order.
 */
package max;

import javax.inject.Provider;
import android.content.Context;

public final class TimedContextProvider implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<TimeProvider> cacheProvider;
    public final Provider<TimeProvider> settingsProvider;

    public TimedContextProvider(Provider<Context> contextProvider, Provider<TimeProvider> cacheProvider, Provider<TimeProvider> settingsProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Object get() {
        // All three providers are asked again on every get; whether they return shared instances
        // is up to them.
        Context context = contextProvider.get();
        TimeProvider cache = cacheProvider.get();
        TimeProvider settings = settingsProvider.get();
        return new TimedContext(context, cache, settings);
    }
}
