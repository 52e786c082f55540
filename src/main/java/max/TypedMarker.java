/*
 * Generic marker interface with no members, carrying only its type parameter.
 */
package max;

public interface TypedMarker<T> {

}
