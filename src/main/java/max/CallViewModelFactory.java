package max;

/**
 * Koin definition that builds an AdditionalIdentitiesRepository from scope lookups. The parameters
 * are only null-checked, never read.
 */
public final class CallViewModelFactory extends LambdaBase implements TwoArgFunction {
    public static final CallViewModelFactory INSTANCE = new CallViewModelFactory();

    public CallViewModelFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope $receiver = (Scope) receiver;
        KoinParameters koinParameters = (KoinParameters) params;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(koinParameters, "it");
        return new AdditionalIdentitiesRepository((IdentitiesSource) $receiver.get(KClassHelper.getKotlinClass(IdentitiesSource.class), null, null), (CommPortalService) $receiver.get(KClassHelper.getKotlinClass(CommPortalService.class), null, null));
    }
}
