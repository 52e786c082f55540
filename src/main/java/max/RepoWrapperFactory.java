package max;

/**
 * Koin factory that wraps the BrandingUtils from the scope in a new SenaryBrandHolder on each
 * call.
 */
public final class RepoWrapperFactory extends KotlinLambda implements TwoArgFunction {
    public static final RepoWrapperFactory instance = new RepoWrapperFactory();

    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope $receiver = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($receiver, "$receiver");
        Intrinsics.e(it, "it");
        return new BrandedInstanceHolder.SenaryBrandHolder((BrandingUtils) $receiver.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }

    public RepoWrapperFactory() {
        // Arity 2: receiver scope and parameters.
        super(2);
    }
}
