package max;

public final class ServicesFactory extends LambdaBase implements TwoArgFunction {
    public static final ServicesFactory INSTANCE = new ServicesFactory();

    public ServicesFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        KoinScope koinScope = (KoinScope) o;
        KoinParameters koinParameters = (KoinParameters) o1;
        Intrinsics.e(koinScope, "$receiver");
        Intrinsics.e(koinParameters, "it");
        // Builds an OverlayParamsFactory from the scope's AccountSettings2 and
        // OverlayParamsSource; the parameters argument is not otherwise used.
        return new OverlayParamsFactory((AccountSettings2) koinScope.get(Reflection.a(AccountSettings2.class), null, null), (OverlayParamsSource) koinScope.get(Reflection.a(OverlayParamsSource.class), null, null));
    }
}
