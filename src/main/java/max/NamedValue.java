/*
 * Stores only the value argument; the label, enabled flag, index and selection passed in are not
 * kept.
 */
package max;

public final class NamedValue {
    public final String value;

    public NamedValue(String label, String value, boolean enabled, int index, boolean selected) {
        this.value = value;
    }
}
