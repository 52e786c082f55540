package max;

/** Holds the network configurator that Bootstrap installs when it is first loaded. */
public final class oc4 {
    public static NetworkConfigurator b;

    private oc4() {
    }
}
