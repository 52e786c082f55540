package max;

public final class RouteReceiverLambda extends Lambda implements Function2 {
    public static final RouteReceiverLambda INSTANCE = new RouteReceiverLambda();

    public RouteReceiverLambda() {
        super(2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Intrinsics.e((om4) obj, "$receiver");
        Intrinsics.e((im4) obj2, "it");
        return new PermissionHelper();
    }
}
