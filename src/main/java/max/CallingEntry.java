/*
 * Holds a count and an array of calling items in public final fields.
 */
package max;

public class CallingEntry {
    public final int count;
    public final CallingItem[] items;

    @Deprecated
    public CallingEntry(final int count, final CallingItem[] items) {
        this.count = count;
        this.items = items;
    }
}
