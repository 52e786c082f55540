package max;

public final class ByodRegisterFormatterProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    /**
     * Each call asks the Koin container for PhoneNumberFormatter. The qualifier and parameters are
     * never used.
     */
    @Override
    public final Object j() {
        return this.koinComponent.getKoin().a.a().a(Reflection.a(PhoneNumberFormatter.class), null, null);
    }

    /**
     * The qualifier and function arguments are accepted but not stored.
     */
    public ByodRegisterFormatterProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
