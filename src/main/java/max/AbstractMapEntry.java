/*
 * Adds Map.Entry behaviour to KeyValuePair's key and value fields. Equality and hashing follow the
 * Map.Entry contract, so an instance equals any entry with an equal key and value, and setValue
 * replaces the value in place.
 */
package max;

import java.util.Map;

public abstract class AbstractMapEntry<K, V> extends KeyValuePair<K, V> implements Map.Entry<K, V> {
    public AbstractMapEntry(K key, V value) {
        super(key, value);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
        return (key == null ? entry.getKey() == null : key.equals(entry.getKey()))
                && (value == null ? entry.getValue() == null : value.equals(entry.getValue()));
    }

    @Override
    public int hashCode() {
        // A null side contributes 0, so an entry whose key and value are both null hashes to 0.
        return (key == null ? 0 : key.hashCode()) ^
                (value == null ? 0 : value.hashCode());
    }

    @Override
    public V setValue(V object) {
        V oldValue = value;
        value = object;
        return oldValue;
    }
}
