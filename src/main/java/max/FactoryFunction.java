package max;

public final class FactoryFunction extends LambdaBase implements TwoArgFunction {
    public static final FactoryFunction INSTANCE = new FactoryFunction();

    public FactoryFunction() {
        super(2);
    }

    /**
     * Both arguments must be non-null. Each call returns a new VoicemailPrefs; the scope and
     * parameters are not used.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        KoinScope scope = (KoinScope) p1;
        KoinParameters params = (KoinParameters) p2;
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        return new VoicemailPrefs();
    }
}
