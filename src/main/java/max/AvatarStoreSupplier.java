package max;

/**
 * Resolves AvatarStore from the Koin root scope. The qualifier and parameters are not used.
 */
public final class AvatarStoreSupplier extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    public AvatarStoreSupplier(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(AvatarStore.class), null, null);
    }
}
