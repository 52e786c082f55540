/*
 * Enum of directions whose toString returns the stored label; INV's label is empty.
 */
package max;

public enum Direction {
    IN("in"),
    OUT("out"),
    INV("");

    public final String label;

    Direction(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
