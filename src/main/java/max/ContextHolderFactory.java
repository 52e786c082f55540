package max;

/**
 * Koin factory for a ContactsEventBus bound to the scope's Android context.
 */
public final class ContextHolderFactory extends KotlinLambda implements TwoArgFunction {
    public static final ContextHolderFactory INSTANCE = new ContextHolderFactory();

    public ContextHolderFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        KoinScope receiver = (KoinScope) o;
        KoinParameters it = (KoinParameters) o1;
        Intrinsics.e(receiver, "$receiver");
        Intrinsics.e(it, "it");
        return new ContactsEventBus(GlobalKoin.androidContext(receiver));
    }
}
