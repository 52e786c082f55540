/*
 * Empty marker interface; it declares no members to implement.
 */
package max;

public interface EmptyMarker2 {
}
