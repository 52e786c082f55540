package max;

public final class AnalyticsEnvironmentFactory extends KotlinLambda implements TwoArgFunction {
    public static final AnalyticsEnvironmentFactory instance = new AnalyticsEnvironmentFactory();

    public AnalyticsEnvironmentFactory() {
        super(2);
    }

    /**
     * Koin definition body: on each call, builds a new BrandingSettings from the BrandingUtils
     * resolved in the receiver scope.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope koinScope = (KoinScope) receiver;
        KoinParameters koinParameters = (KoinParameters) parameters;
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        return new BrandingSettings((BrandingUtils) koinScope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
