package max;

import javax.inject.Provider;
public final class ConfigurationProvider implements Provider {
    public final Provider<CallEventHandler> connectionProvider;
    public final Provider<Device> deviceProvider;
    public final Provider<TimeProvider> protoProvider;
    public final Provider<CallPipeline> settingsProvider;
    public final Provider<TimeProvider> sipProvider;

    /**
     * The first argument is kept as sipProvider. get() passes it ahead of protoProvider, so the
     * two TimeProvider providers must arrive in the order Configuration2 takes them.
     */
    public ConfigurationProvider(Provider<TimeProvider> sessionProvider, Provider<TimeProvider> protoProvider, Provider<CallEventHandler> connectionProvider, Provider<Device> deviceProvider, Provider<CallPipeline> settingsProvider) {
        this.sipProvider = sessionProvider;
        this.protoProvider = protoProvider;
        this.connectionProvider = connectionProvider;
        this.deviceProvider = deviceProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Calls every provider on each get(), so whether an instance is shared depends on each
     * provider.
     */
    @Override
    public Object get() {
        return new Configuration2(this.sipProvider.get(), this.protoProvider.get(), this.connectionProvider.get(), this.deviceProvider.get(), this.settingsProvider.get());
    }
}
