package max;

public final class ServiceFactory5 extends KotlinLambda implements TwoArgFunction {
    public static final ServiceFactory5 instance = new ServiceFactory5();

    public ServiceFactory5() {
        // Arity 2 matches the scope receiver and parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        KoinScope koinScope = (KoinScope) receiver;
        KoinParameters koinParameters = (KoinParameters) params;
        Intrinsics.e(koinScope, "$receiver");
        Intrinsics.e(koinParameters, "it");
        // Builds a new ContactLookup2 on each call; the parameters are checked but unused. Each
        // dependency is fetched from the scope by class, with null for the other two arguments, in
        // argument order.
        return new ContactLookup2(
                KoinApp.contextOf(koinScope),
                (ContactUtils) koinScope.get(Reflection.a(ContactUtils.class), null, null),
                (ContactRepository) koinScope.get(Reflection.a(ContactRepository.class), null, null),
                (RawContactResolver) koinScope.get(Reflection.a(RawContactResolver.class), null, null),
                (PhoneNumberFormatter) koinScope.get(Reflection.a(PhoneNumberFormatter.class), null, null),
                (PpsDataStore) koinScope.get(Reflection.a(PpsDataStore.class), null, null),
                (CosFeatureGate) koinScope.get(Reflection.a(CosFeatureGate.class), null, null)
        );
    }
}
