/*
 * Declares an empty interface with no methods or constants to implement.
 */
package max;

public interface MarkerInterface {
}
