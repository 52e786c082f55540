package max;

/** Holds the network configurator that Bootstrap installs when it is first loaded. */
public final class NetworkConfiguratorHolder {
    public static NetworkConfigurator configurator;

    private NetworkConfiguratorHolder() {
    }
}
