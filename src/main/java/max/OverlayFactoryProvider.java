package max;

/**
 * Supplies the dialog's OverlayParamsFactory through its Koin instance; the qualifier and function
 * arguments are ignored.
 */
public final class OverlayFactoryProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    public OverlayFactoryProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = koinComponent;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        return koinComponent.getKoin().a.a().a(Reflection.a(OverlayParamsFactory.class), null, null);
    }
}
