package max;

public final class DestructuringMapper extends LambdaBase implements TwoArgFunction {
    public static final DestructuringMapper INSTANCE = new DestructuringMapper();

    public DestructuringMapper() {
        super(2);
    }

    /**
     * p1 must be a KoinScope and p2 KoinParameters. The AppContext is resolved from destructuring
     * position 0, and a new NotificationController is built on every call.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        AppContext appContext = (AppContext) CommonUtils.resolveByClass((KoinScope) p1, "$receiver", (KoinParameters) p2,
                "<name for destructuring parameter 0>", AppContext.class, 0);
        return new NotificationController(appContext);
    }
}
