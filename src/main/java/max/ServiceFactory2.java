package max;

public final class ServiceFactory2 extends LambdaBase implements TwoArgFunction {
    public static final ServiceFactory2 INSTANCE = new ServiceFactory2();

    public ServiceFactory2() {
        super(2);
    }

    /**
     * Both arguments must be non-null. Each call builds a new FullScreenNotificationPolicy with
     * the context resolved from the scope.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        KoinScope scope = (KoinScope) p1;
        KoinParameters params = (KoinParameters) p2;
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        return new FullScreenNotificationPolicy(KoinApp.resolveContext(scope));
    }
}
