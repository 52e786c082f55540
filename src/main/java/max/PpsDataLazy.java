package max;

/**
 * Lazy initializer that resolves PpsDataStore from the receiver's Koin root scope.
 */
public final class PpsDataLazy extends KotlinLambda implements Function0 {
    public final KoinComponent receiver;

    /**
     * The qualifier and parameters are ignored.
     */
    public PpsDataLazy(KoinComponent receiver, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        return this.receiver.getKoin()
                .scopeRegistry
                .getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
    }
}
