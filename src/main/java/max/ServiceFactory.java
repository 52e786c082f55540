package max;

public final class ServiceFactory extends KotlinLambda implements TwoArgFunction {
    public static final ServiceFactory instance = new ServiceFactory();

    public ServiceFactory() {
        super(2);
    }

    /**
     * Koin definition body: returns a new OutgoingCellCallReceiver on each call; scope and
     * parameters must be non-null.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope koinScope = (KoinScope) receiver;
        KoinParameters koinParameters = (KoinParameters) parameters;
        Intrinsics.checkParameterIsNotNull(koinScope, "$receiver");
        Intrinsics.checkParameterIsNotNull(koinParameters, "it");
        return new OutgoingCellCallReceiver();
    }
}
