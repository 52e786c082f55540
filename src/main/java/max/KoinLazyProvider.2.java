package max;

public final class KoinLazyProvider extends LambdaBase implements Function0 {
    public final KoinComponent koinComponent;
    /**
     * Looks up MeetingFeature from Koin on every call, with no qualifier or parameters.
     */
    @Override
    public final Object invoke() {
        return koinComponent.getKoin().a.a().a(Reflection.a(MeetingFeature.class), null, null);
    }

    public KoinLazyProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 block) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
