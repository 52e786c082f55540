/*
 * Marker interface extending TypeMarker with no members of its own.
 */
package max;

public interface DeferredJob extends TypeMarker {
}
