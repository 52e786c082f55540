package max;

/**
 * Koin definition. Each call returns a new QuinaryBrandHolder wrapping the scope's BrandingUtils.
 */
public final class BrandedConfigFactory extends KotlinLambda implements TwoArgFunction {
    public static final BrandedConfigFactory INSTANCE = new BrandedConfigFactory();

    public BrandedConfigFactory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        KoinScope $this$factory = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($this$factory, "$receiver");
        Intrinsics.e(it, "it");
        return new BrandedInstanceHolder.QuinaryBrandHolder(
                (BrandingUtils) $this$factory.get(Reflection.a(BrandingUtils.class), null, null));
    }
}
