package max;

public final class CosFeatureGateFactory extends KotlinLambda implements TwoArgFunction {
    public static final CosFeatureGateFactory instance = new CosFeatureGateFactory();

    public CosFeatureGateFactory() {
        super(2);
    }

    /**
     * Koin definition body: returns a new CosFeatureGate on each call; scope and parameters must
     * be non-null.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope koinScope = (KoinScope) receiver;
        KoinParameters koinParameters = (KoinParameters) parameters;
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        return new CosFeatureGate();
    }
}
