/*
 * Exposes the array storage inherited from e7 through the full Map interface. Entry, key and value
 * views all come from one d7 helper built on first use, whose callbacks read and write this map's
 * own fields, so every view works on the same storage as the map. Each entry takes two slots in m,
 * with its value in the odd slot, and the copy constructor and the value setter both depend on
 * that layout.
 */
package max;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayBackedMap<K, V> extends e7<K, V> implements Map<K, V> {
    public d7<K, V> collectionHelper;

    public ArrayBackedMap() {
    }

    public ArrayBackedMap(int capacity) {
        super(capacity);
    }

    /**
     * A null map leaves this map empty. When n is still 0, the l array (count items) and the m
     * array (two slots per entry) are copied in bulk, so a 3-entry map copies 3 items of l and 6
     * slots of m. Otherwise every entry is put one at a time.
     */
    public ArrayBackedMap(e7 map) {
        if (map != null) {
            int count = map.n;
            b(this.n + count);
            if (this.n == 0) {
                if (count > 0) {
                    System.arraycopy(map.l, 0, this.l, 0, count);
                    System.arraycopy(map.m, 0, this.m, 0, count << 1);
                    this.n = count;
                }
            } else {
                for (int i = 0; i < count; i++) {
                    put((K) map.h(i), (V) map.l(i));
                }
            }
        }
    }

    @Override // java.util.Map
    public Set<Entry<K, V>> entrySet() {
        // The view is stored on the helper, so repeated calls return the same set object.
        d7<K, V> collection = getCollection();
        if (collection.a == null) {
            collection.a = collection.new b();
        }
        return collection.a;
    }

    @Override // java.util.Map
    public Set<K> keySet() {
        d7<K, V> collection = getCollection();
        if (collection.b == null) {
            collection.b = collection.new c();
        }
        return collection.b;
    }

    /**
     * Built once and cached in collectionHelper. Each callback forwards to this map: puts, key and
     * value index lookups through e and g, slot reads, value replacement, removal by index through
     * i, clear, the size n, and the map itself.
     */
    public final d7<K, V> getCollection() {
        if (this.collectionHelper == null) {
            this.collectionHelper = new d7<K, V>() {
                @Override
                public void g(K key, V value) {
                    ArrayBackedMap.this.put(key, value);
                }

                @Override
                public int e(Object key) {
                    return ArrayBackedMap.this.e(key);
                }

                @Override
                public int f(Object value) {
                    return ArrayBackedMap.this.g(value);
                }

                @Override
                public Object b(int index, int offset) {
                    // Slot (index << 1) + offset picks one of the entry's two slots in m.
                    return ArrayBackedMap.this.m[(index << 1) + offset];
                }

                @Override
                public V i(int index, V value) {
                    e7 map = ArrayBackedMap.this;
                    // The value of entry index sits at (index << 1) + 1, so entry 2 uses slot 5.
                    // The old value is returned after the new one is written.
                    int valueIndex = (index << 1) + 1;
                    Object[] array = map.m;
                    Object previous = array[valueIndex];
                    array[valueIndex] = value;
                    return (V) previous;
                }

                @Override
                public void h(int index) {
                    ArrayBackedMap.this.i(index);
                }

                @Override
                public void a() {
                    ArrayBackedMap.this.clear();
                }

                @Override
                public int d() {
                    return ArrayBackedMap.this.n;
                }

                @Override
                public Map<K, V> c() {
                    return ArrayBackedMap.this;
                }
            };
        }
        return this.collectionHelper;
    }

    @Override // java.util.Map
    public void putAll(Map<? extends K, ? extends V> map) {
        // Calls b with the incoming size plus n before adding anything. Entries are then added one
        // by one with put, so a key already present gets the new value.
        b(map.size() + this.n);
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override // java.util.Map
    public Collection<V> values() {
        d7<K, V> collection = getCollection();
        if (collection.c == null) {
            collection.c = collection.new e();
        }
        return collection.c;
    }
}
