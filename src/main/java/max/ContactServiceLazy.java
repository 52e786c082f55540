package max;

public final class ContactServiceLazy extends KotlinLambda implements Function0<Object> {
    public final KoinComponent component;

    public ContactServiceLazy(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.component = koinComponent;
    }

    @Override
    public final Object invoke() {
        KoinComponent koinComponent = this.component;
        return koinComponent.getKoin().a.a().a(Reflection.a(PhoneNumberFormatter.class), null, null);
    }
}
