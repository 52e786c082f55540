package max;

/**
 * Koin viewModel definition that wraps the scope's Android context in a new KoinContextHolder2 on
 * each call.
 */
public final class KoinContextFactory extends KotlinLambda implements TwoArgFunction {
    public static final KoinContextFactory INSTANCE = new KoinContextFactory();

    public KoinContextFactory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        KoinScope $this$viewModel = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($this$viewModel, "$receiver");
        Intrinsics.e(it, "it");
        return new KoinContextHolder2(GlobalKoin.androidContext($this$viewModel));
    }
}
