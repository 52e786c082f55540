package max;

public final class SessionStoreProvider extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().a.a().a(Reflection.a(CommPortalSession.class), null,
                null);
    }

    public final KoinComponent koinComponent;

    public SessionStoreProvider(KoinComponent receiver, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = receiver;
    }

}
