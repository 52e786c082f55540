package max;

/**
 * Lazy initializer that fetches the NativeCellCaller from the component's Koin container on first
 * use.
 */
public final class PrepareServiceProvider extends KotlinLambda implements Function0 {
    public final KoinComponent component;

    public PrepareServiceProvider(final KoinComponent component, final Qualifier qualifier,
                                  final Function0 function0) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        return this.component.getKoin()
                .a.a().get(Reflection.a(NativeCellCaller.class), null, null);
    }
}
