/*
 * Validation strictness levels, each carrying a lowercase label; isWarning is true only for WARN.
 */
package max;

public enum ValidationMode {
    IGNORE("ignore"),
    WARN("warn"),
    STRICT("strict");

    public final String label;


    ValidationMode(String label) {
        this.label = label;
    }

    public final boolean isWarning() {
        return this == WARN;
    }
}
