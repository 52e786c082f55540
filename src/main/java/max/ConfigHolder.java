/*
 * Wraps one ConfigData reference that is fixed at construction.
 */
package max;

public final class ConfigHolder {
    public final ConfigData config;

    public ConfigHolder(ConfigData config) {
        this.config = config;
    }
}
