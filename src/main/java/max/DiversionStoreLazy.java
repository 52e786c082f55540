package max;

/**
 * Resolves DiversionStore from Koin. The qualifier and parameters are never stored, and null is
 * passed for both.
 */
public final class DiversionStoreLazy extends vx2 implements ow2
{
    public final kl4 component;

    public DiversionStoreLazy(final kl4 component, final jm4 qualifier, final ow2 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object j() {
        return this.component.getKoin().a.a().a(fy2.a(DiversionStore.class), null, null);
    }
}
