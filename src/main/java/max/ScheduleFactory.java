package max;

public final class ScheduleFactory extends KotlinLambda implements TwoArgFunction {
    public static final ScheduleFactory INSTANCE = new ScheduleFactory();

    public ScheduleFactory() {
        super(2);
    }

    /**
     * Koin definition: scope and parameters are only checked; every call builds a new
     * NotifyService.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        KoinScope koinScope = (KoinScope) o;
        KoinParameters parameters = (KoinParameters) o1;
        Intrinsics.e(koinScope, "$receiver");
        Intrinsics.e(parameters, "it");
        return new NotifyService();
    }
}
