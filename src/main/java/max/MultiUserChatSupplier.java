package max;

/**
 * Resolves ImHelper from the Koin root scope. The qualifier and parameters are not used.
 */
public final class MultiUserChatSupplier extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    public MultiUserChatSupplier(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null);
    }
}
