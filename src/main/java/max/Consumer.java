/*
 * Callback that receives one value of type T and returns nothing.
 */
package max;

public interface Consumer<T> {
    void accept(T value);
}
