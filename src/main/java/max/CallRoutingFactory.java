package max;

/**
 * Koin factory for a MeetingInterfaceSslPinningChecker, built from the primary brand holder with
 * defaults and from BrandingUtils.
 */
public final class CallRoutingFactory extends KotlinLambda implements TwoArgFunction {
    public static final CallRoutingFactory INSTANCE = new CallRoutingFactory();

    public CallRoutingFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        KoinScope receiver = (KoinScope) o;
        KoinParameters it = (KoinParameters) o1;
        Intrinsics.e(receiver, "$receiver");
        Intrinsics.e(it, "it");
        return new MeetingInterfaceSslPinningChecker(BrandedInstanceHolder.buildWithDefaults((BrandedInstanceHolder) receiver.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.PrimaryBrandHolder.class), null, null), false, null, null, 7, null), (BrandingUtils) receiver.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
