package max;

/**
 * Resolves hh from Koin. The qualifier and parameters are never stored, and null is passed for
 * both.
 */
public final class BroadcasterLazy extends vx2 implements ow2
{
    public final kl4 component;

    public BroadcasterLazy(final kl4 component, final jm4 qualifier, final ow2 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object j() {
        return this.component.getKoin().a.a().a(fy2.a(hh.class), null, null);
    }
}
