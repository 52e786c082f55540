package max;

/**
 * Lazy initializer behind featureSettings. Each j() call resolves CosFeatureGate; qualifier and
 * parameters are ignored.
 */
public final class LoginManager$featureSettings$2 extends vx2 implements ow2 {
    public final kl4 component;

    @Override
    public final Object j() {
        return component.getKoin().a.a().a(fy2.a(CosFeatureGate.class), null, null);
    }

    public LoginManager$featureSettings$2(kl4 component, jm4 qualifier, ow2 parameters) {
        super(0);
        this.component = component;
    }
}
