package max;

/**
 * Lazy initializer that resolves the CallInterceptGate from the component's Koin container.
 */
public final class TurnOffUpgradeBlocking extends KotlinLambda implements Function0 {
    public final KoinComponent component;

    public TurnOffUpgradeBlocking(KoinComponent component, KoinQualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        return component.getKoin().a.a().get(Reflection.getOrCreateKotlinClass(CallInterceptGate.class), null, null);
    }
}
