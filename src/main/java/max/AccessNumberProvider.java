package max;

/**
 * Lazy initializer that fetches the CallInterceptGate from the component's Koin container on first
 * use.
 */
public final class AccessNumberProvider extends KotlinLambda implements Function0 {
    public final KoinComponent component;

    public AccessNumberProvider(final KoinComponent component, final Qualifier qualifier,
                                final Function0 function0) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        return this.component.getKoin()
                .a.a().get(Reflection.a(CallInterceptGate.class), null, null);
    }
}
