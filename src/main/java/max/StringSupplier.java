/*
 * Supplies a String on demand through its single get method.
 */
package max;

public interface StringSupplier {
    String get();
}
