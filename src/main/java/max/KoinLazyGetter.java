package max;

/**
 * Lazily resolves CosFeatureGate from Koin.
 */
public final class KoinLazyGetter extends vx2 implements ow2 {
    public final kl4 koinScope;

    @Override
    public final Object j() {
        return koinScope.getKoin().a.a().a(fy2.a(CosFeatureGate.class), null, null);
    }

    /**
     * Each call to j resolves CosFeatureGate again; no result is kept here.
     */
    public KoinLazyGetter(kl4 koinScope, jm4 qualifier, ow2 parameters) {
        super(0);
        this.koinScope = koinScope;
    }
}
