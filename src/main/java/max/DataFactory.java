package max;

public final class DataFactory extends KotlinLambda implements TwoArgFunction {
    public static final DataFactory INSTANCE = new DataFactory();

    @Override
    public Object invoke(Object scope, Object params) {
        KoinScope koinScope = (KoinScope) scope;
        KoinParameters koinParams = (KoinParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // Scope and parameters are only null-checked. Each call returns a new RatingRepository.
        return new RatingRepository();
    }

    public DataFactory() {
        super(2);
    }
}
