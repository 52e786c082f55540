package max;

/**
 * Builds a NativeCellCaller, which needs nothing from the scope. The receiver and parameters are
 * only checked.
 */
public final class PrepareServiceFactory extends KotlinLambda implements TwoArgFunction {
    public static final PrepareServiceFactory INSTANCE = new PrepareServiceFactory();

    public PrepareServiceFactory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        KoinScope $this$singleton = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($this$singleton, "$receiver");
        Intrinsics.e(it, "it");
        return new NativeCellCaller();
    }
}
