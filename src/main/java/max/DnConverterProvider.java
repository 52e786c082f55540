package max;

public final class DnConverterProvider extends KotlinLambda implements Function0 {
    public final KoinComponent $this_inject;

    /**
     * Only the component is kept; the qualifier and function arguments are ignored.
     */
    public DnConverterProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.$this_inject = koinComponent;
    }

    @Override
    public final Object invoke() {
        // Looks up PhoneNumberFormatter in the Koin root scope each time it is invoked.
        return this.$this_inject.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }
}
