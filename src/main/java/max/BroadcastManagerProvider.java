package max;

/**
 * This class provides an instance of the {@link BroadcastSender} for the {@link KoinComponent} provided
 * in the constructor when used as a lambda function.
 *
 * @param koinComponent this is use to get the instance of the broadcast manager
 */
public final class BroadcastManagerProvider extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        // Resolves from the root scope on every invocation, with no qualifier or parameters.
        // Callers wrap it in a lazy to keep the first result.
        return koinComponent.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }

    public BroadcastManagerProvider(KoinComponent koinComponent, KoinQualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
