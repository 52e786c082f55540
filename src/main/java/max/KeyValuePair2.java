/*
 * Immutable serializable pair with null-safe value equality on both parts.
 */
package max;

import java.io.Serializable;

public final class KeyValuePair2<K, V> implements Serializable {
    public final K key;
    public final V value;

    public KeyValuePair2(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof KeyValuePair2)) {
            return false;
        }
        KeyValuePair2 keyValuePair2 = (KeyValuePair2) obj;
        // Keys compare by equals, with two nulls counting as equal; values are compared only when
        // the keys match.
        if (this.key == null ? keyValuePair2.key == null : this.key.equals(keyValuePair2.key)) {
            z = this.value == null ? keyValuePair2.value == null : this.value.equals(keyValuePair2.value);
        }
        return z;
    }

    @Override
    public int hashCode() {
        int hashCode;
        int i = 0;
        if (this.key == null) {
            hashCode = 0;
        } else {
            hashCode = this.key.hashCode();
        }
        if (this.value != null) {
            i = this.value.hashCode();
        }
        // XOR of the two hashes, with 0 for a null part, so equal pairs hash alike; for example, a
        // key and value with the same hash give 0, and swapping key and value keeps the hash.
        return i ^ hashCode;
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
