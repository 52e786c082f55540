package max;

/**
 * Koin definition. Each call builds a new ContactDataParser from the scope's ContactUtils and
 * RawContactResolver.
 */
public final class CallDataFactory extends KotlinLambda implements TwoArgFunction {
    public static final CallDataFactory INSTANCE = new CallDataFactory();

    public CallDataFactory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        KoinScope $this$factory = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($this$factory, "$receiver");
        Intrinsics.e(it, "it");
        return new ContactDataParser(
                (ContactUtils) $this$factory.get(Reflection.a(ContactUtils.class), null, null),
                (RawContactResolver) $this$factory.get(Reflection.a(RawContactResolver.class), null, null));
    }
}
