package max;

/**
 * Lazy initializer that looks up ConfigStore from the component's Koin. The qualifier and
 * parameters are ignored.
 */
public final class ConfigLazyInit extends Lambda
implements Function0<ConfigStore> {
    public final KoinComponent $this_inject;

    public ConfigLazyInit(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.$this_inject = koinComponent;
    }

    @Override
    public final ConfigStore invoke() {
        return (ConfigStore) this.$this_inject.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null);
    }
}
