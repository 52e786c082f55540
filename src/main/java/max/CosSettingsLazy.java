package max;

/**
 * Lazy initializer that resolves CosSettings from the receiver's Koin root scope.
 */
public final class CosSettingsLazy extends KotlinLambda implements Function0 {
    public final KoinComponent receiver;

    /**
     * The qualifier and parameters are ignored.
     */
    public CosSettingsLazy(KoinComponent receiver, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        return this.receiver.getKoin()
                .scopeRegistry
                .getRootScope().get(Reflection.getOrCreateKotlinClass(CosSettings.class), null, null);
    }
}
