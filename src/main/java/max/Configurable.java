/*
 * Extends c43 with an enabled flag and access to ConfigSettings.
 */
package max;

public interface Configurable extends c43 {
    boolean isEnabled();

    ConfigSettings getSettings();
}
