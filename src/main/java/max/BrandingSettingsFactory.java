package max;

/**
 * Koin factory for a TertiaryVariantHolder around the BrandingUtils resolved from the same scope.
 */
public final class BrandingSettingsFactory extends KotlinLambda implements TwoArgFunction {
    public static final BrandingSettingsFactory INSTANCE = new BrandingSettingsFactory();

    public BrandingSettingsFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        KoinScope receiver = (KoinScope) o;
        KoinParameters it = (KoinParameters) o1;
        Intrinsics.e(receiver, "$receiver");
        Intrinsics.e(it, "it");
        return new BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder((BrandingUtils) receiver.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
