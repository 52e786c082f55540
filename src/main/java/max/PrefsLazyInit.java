package max;

/**
 * Lazy initializer that looks up ImPreferences from the component's Koin. The qualifier and
 * parameters are ignored.
 */
public final class PrefsLazyInit extends Lambda
implements Function0<ImPreferences> {
    public final KoinComponent $this_inject;

    public PrefsLazyInit(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.$this_inject = koinComponent;
    }

    @Override
    public final ImPreferences invoke() {
        return (ImPreferences) this.$this_inject.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(ImPreferences.class), null, null);
    }
}
