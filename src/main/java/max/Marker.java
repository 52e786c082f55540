/*
 * EMPTY is one shared Marker instance with no members of its own.
 */
package max;

public interface Marker {
    public static final Marker EMPTY = new Marker() {
    };
}
