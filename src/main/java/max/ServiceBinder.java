package max;

public final class ServiceBinder extends KotlinLambda implements TwoArgFunction {
    public static final ServiceBinder INSTANCE = new ServiceBinder();

    @Override
    public Object invoke(Object scope, Object params) {
        KoinScope koinScope = (KoinScope) scope;
        KoinParameters koinParams = (KoinParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        return new ContactNameFormatter(KoinApp.androidContext(koinScope), (ContactUtils) koinScope.get(Reflection.getOrCreateKotlinClass(ContactUtils.class), null, null), (PhoneNumberFormatter) koinScope.get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null), (ContactsRepository) koinScope.get(Reflection.getOrCreateKotlinClass(ContactsRepository.class), null, null), (PpsDataStore) koinScope.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null));
    }

    public ServiceBinder() {
        super(2);
    }
}
