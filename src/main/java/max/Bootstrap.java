/*
 * Loading this class creates the shared NetworkTtlConfigurator when none exists and installs it in
 * NetworkConfiguratorHolder.
 */
package max;

public class Bootstrap extends NamedObject {
    public Bootstrap(String str) {
        super(str);
    }

    static {
        if (NetworkTtlConfigurator.instance == null) {
            NetworkTtlConfigurator.instance = new NetworkTtlConfigurator();
        }
        NetworkConfiguratorHolder.configurator = NetworkTtlConfigurator.instance;
    }
}
