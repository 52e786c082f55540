package max;

/** Looks up the BrandingUtils instance through Koin. */
public final class KoinLookup extends vx2 implements ow2 {
    public final kl4 component;

    public KoinLookup(final kl4 component, final jm4 qualifier, final ow2 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object j() {
        return this.component.getKoin()
                .a
                .a()
                .a(fy2.a(BrandingUtils.class),
                        null,
                        null);
    }
}
