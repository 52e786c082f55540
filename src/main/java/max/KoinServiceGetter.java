package max;

/**
 * Lazily resolves hh from Koin.
 */
public final class KoinServiceGetter extends vx2 implements ow2 {
    public final kl4 koinScope;

    @Override
    public final Object j() {
        // Resolves by class on every call to j; nothing is cached here.
        return koinScope.getKoin().a.a().a(fy2.a(hh.class), null, null);
    }

    public KoinServiceGetter(kl4 koinScope, jm4 qualifier, ow2 parameters) {
        super(0);
        this.koinScope = koinScope;
    }
}
