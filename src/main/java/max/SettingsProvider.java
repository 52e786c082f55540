package max;

public final class SettingsProvider extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().a.a().a
                (Reflection.a(BrandingUtils.class), null, null);
    }

    public final KoinComponent koinComponent;

    public SettingsProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }

}
