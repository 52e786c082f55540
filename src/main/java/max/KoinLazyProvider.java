package max;

/**
 * Resolves CallerNameFormatter from the root Koin scope on each invoke. The qualifier and function
 * arguments are ignored.
 */
public final class KoinLazyProvider extends LambdaBase implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        return koinComponent.getKoin()._scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(CallerNameFormatter.class), null, null);
    }

    public KoinLazyProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);

        this.koinComponent = koinComponent;
    }
}
