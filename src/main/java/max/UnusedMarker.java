/*
 * Declares an empty class with no fields or methods.
 */
package max;

public class UnusedMarker {
}
