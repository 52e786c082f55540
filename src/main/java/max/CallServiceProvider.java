package max;

/**
 * Despite its name, this resolves BrandingUtils from the component's container; the qualifier and
 * block arguments are ignored.
 */
public final class CallServiceProvider extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object j() {
        return this.koinComponent.getKoin().a.a().a(
                Reflection.a(BrandingUtils.class), null, null);
    }

    public CallServiceProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 block) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
