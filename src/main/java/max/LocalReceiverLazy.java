package max;

/**
 * Resolves the BroadcastSender from Koin when first needed.
 */
public final class LocalReceiverLazy extends KotlinLambda implements Function0 {

    public final KoinComponent koinComponent;

    public LocalReceiverLazy(KoinComponent koinComponent, jm4 qualifier, Function0 defaultValue) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object j() {
        // Looks up BroadcastSender by type only; the constructor's qualifier and default value are
        // not used.
        return this.koinComponent.getKoin().a.a().a(Reflection.a(BroadcastSender.class), null, null);
    }
}
