package max;

public final class ProfileFactory extends KotlinLambda implements TwoArgFunction {
    public static final ProfileFactory INSTANCE = new ProfileFactory();

    @Override
    public Object invoke(Object scope, Object params) {
        KoinScope koinScope = (KoinScope) scope;
        KoinParameters koinParams = (KoinParameters) params;
        BrandingParams brandingParams = (BrandingParams) CommonUtils.resolveByClass(koinScope, "$receiver", koinParams, "<name for destructuring parameter 0>", BrandingParams.class, 0);
        return new SessionFactory(brandingParams);
    }

    public ProfileFactory() {
        super(2);
    }
}
