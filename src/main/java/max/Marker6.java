/*
 * Declares an empty interface with no methods for types to implement.
 */
package max;

public interface Marker6 {}
