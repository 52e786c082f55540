package max;

public final class PairFactory extends KotlinLambda implements TwoArgFunction {
    public static final PairFactory INSTANCE = new PairFactory();

    public PairFactory() {
        super(2);
    }

    /**
     * Koin definition: scope and parameters are only checked; every call builds a new
     * ProvidedService.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        KoinScope koinScope = (KoinScope) o;
        KoinParameters parameters = (KoinParameters) o1;
        Intrinsics.e(koinScope, "$receiver");
        Intrinsics.e(parameters, "it");
        return new ProvidedService();
    }
}
