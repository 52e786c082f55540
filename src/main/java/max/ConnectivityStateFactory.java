package max;

public final class ConnectivityStateFactory extends KotlinLambda implements TwoArgFunction {
    public static final ConnectivityStateFactory instance = new ConnectivityStateFactory();

    public ConnectivityStateFactory() {
        super(2);
    }

    /**
     * Koin definition body: on each call, builds a new BrandingParams.ConnectivityState from the
     * BrandingUtils resolved in the receiver scope.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope koinScope = (KoinScope) receiver;
        KoinParameters koinParameters = (KoinParameters) parameters;
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        return new BrandingParams.ConnectivityState((BrandingUtils) koinScope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
