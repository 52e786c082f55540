package max;

public final class StateFactory extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    public StateFactory(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        // qualifier and function0 are ignored. Each call resolves ChatViewModel from the Koin root
        // scope.
        return this.koinComponent.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(ChatViewModel.class), null, null);
    }
}
