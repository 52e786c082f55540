package max;

public final class StateFactory extends KotlinLambda implements TwoArgFunction {
    public static final StateFactory INSTANCE = new StateFactory();

    @Override
    public Object invoke(Object scope, Object params) {
        KoinScope koinScope = (KoinScope) scope;
        KoinParameters koinParams = (KoinParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // Scope and parameters are only null-checked. Every call returns a fresh CallSettings2.
        return new CallSettings2();
    }

    public StateFactory() {
        super(2);
    }
}
