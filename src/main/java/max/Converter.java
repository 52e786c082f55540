/*
 * Marker interface typed by a source and a target type; it declares no methods.
 */
package max;

public interface Converter<S, T> {
}
