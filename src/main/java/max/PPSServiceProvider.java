package max;

public final class PPSServiceProvider extends LambdaBase implements Function0 {
    public final KoinComponent component;

    /**
     * qualifier and parameters are ignored. The fetcher is always fetched from the root scope.
     */
    public PPSServiceProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        Koin koin = this.component.getKoin();
        return koin.scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataFetcher.class), null, null);
    }
}
