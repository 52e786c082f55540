package max;

/**
 * Looks up BroadcastSender from the Koin root scope; the qualifier and function0 are not kept.
 */
public final class CallLogServiceLookup extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }

    public CallLogServiceLookup(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
