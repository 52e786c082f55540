package max;

/**
 * Koin factory that builds a new SessionModel on each call, with its AnalyticSender resolved from
 * the same scope.
 */
public final class SessionModelFactory extends KotlinLambda implements TwoArgFunction {
    public static final SessionModelFactory instance = new SessionModelFactory();

    @Override
    public Object invoke(Object receiver, Object parameters) {
        KoinScope $receiver = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($receiver, "$receiver");
        Intrinsics.e(it, "it");
        Object companion = SessionModel.INSTANCE;
        // The sender is looked up with lazy parameters built from this scope.
        ScoAvailabilityLazy lazyParameters = new ScoAvailabilityLazy($receiver);
        AnalyticSender sender = (AnalyticSender) $receiver.get(Reflection.getOrCreateKotlinClass(AnalyticSender.class), null, lazyParameters);
        return new SessionModel(sender);
    }

    public SessionModelFactory() {
        super(2);
    }
}
