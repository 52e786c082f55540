/*
 * Passes a key and a value unchanged to its parent constructor.
 */
package max;

public final class KeyValuePair<K, V> extends ad4<K, V> {
    public KeyValuePair(K k, V v) {
        super(k, v);
    }
}
