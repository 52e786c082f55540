package max;

public final class ConfigStoreProvider extends LambdaBase implements Function0 {
    public final KoinComponent component;

    /**
     * qualifier and parameters are ignored. The store is always fetched from the root scope.
     */
    public ConfigStoreProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        Koin koin = this.component.getKoin();
        return koin.scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
    }
}
