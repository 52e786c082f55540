package max;

public final class ServiceLookup extends Lambda implements Function0 {
    public final KoinComponent koinScope;

    public ServiceLookup(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinScope = koinComponent;
    }

    /**
     * Looks up a PhoneNumberFormatter from the component's Koin container on each invocation.
     */
    @Override
    public final Object invoke() {
        return this.koinScope.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }
}
