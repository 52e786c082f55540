package max;

/**
 * Interface with no members. EMPTY is a shared instance carrying no behavior.
 */
public interface Marker {
    public static final Marker EMPTY = new Marker() {
    };
}
