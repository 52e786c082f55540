package max;

/**
 * Base class giving subclasses a ConfigStore resolved lazily from the global Koin.
 */
public abstract class PrefsHolder implements KoinComponent {
    public final Lazy prefsLazy$delegate = KotlinUtils.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ConfigLazyInit(this, null, null));

    @Override
    public Koin getKoin() {
        return KoinApp.getGlobalKoin();
    }

    public final ConfigStore getConfig() {
        return (ConfigStore)this.prefsLazy$delegate.getValue();
    }
}
