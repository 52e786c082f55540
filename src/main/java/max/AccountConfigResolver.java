package max;

public final class AccountConfigResolver extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        // Every call resolves BrandingUtils from the Koin root scope. The qualifier and parameters
        // given to the constructor are never used.
        return koinComponent.getKoin().registry.rootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
    }

    public AccountConfigResolver(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
