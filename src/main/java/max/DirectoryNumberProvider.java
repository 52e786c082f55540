package max;

public final class DirectoryNumberProvider extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().a.a().a(Reflection.a(PpsDataStore.class), null, null);
    }

    public final KoinComponent koinComponent;

    public DirectoryNumberProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
