package max;

import javax.inject.Provider;
import android.content.Context;

public final class TimedContextProvider implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<TimeSource2> cacheProvider;
    public final Provider<TimeSource2> settingsProvider;

    public TimedContextProvider(Provider<Context> contextProvider, Provider<TimeSource2> cacheProvider, Provider<TimeSource2> settingsProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Pulls all three providers on every get, in the order context, cache, settings, and builds a
     * new TimedContext. Nothing is cached.
     */
    @Override
    public Object get() {
        Context context = contextProvider.get();
        TimeSource2 cache = cacheProvider.get();
        TimeSource2 settings = settingsProvider.get();
        return new TimedContext(context, cache, settings);
    }
}
