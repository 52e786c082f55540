package max;

public final class ByodRegisterBrandingProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    /**
     * Each call asks the Koin container for BrandingUtils. The qualifier and parameters are never
     * used.
     */
    @Override
    public final Object j() {
        return this.koinComponent.getKoin().a.a().a(Reflection.a(BrandingUtils.class), null, null);
    }

    /**
     * The qualifier and function arguments are accepted but not stored.
     */
    public ByodRegisterBrandingProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
