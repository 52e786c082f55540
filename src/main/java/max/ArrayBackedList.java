/*
 * Adapts a SimpleArraySet to the key/value CollectionHelper contract by treating each element as
 * both key and value. Lookups, size, add and removal all forward to the wrapped set. The map-only
 * operations asMap and set throw UnsupportedOperationException, so this adapter cannot stand in
 * where a real map is needed.
 */
package max;

import java.util.Map;

public class ArrayBackedList extends CollectionHelper {
    public final SimpleArraySet list;

    public ArrayBackedList(final SimpleArraySet list) {
        this.list = list;
    }

    @Override
    public void clear() {
        this.list.clear();
    }

    @Override
    public Object get(final int index, final int offset) {
        // The offset argument is ignored, so the key slot and the value slot both resolve to the
        // same array element.
        return this.list.array[index];
    }

    @Override
    public Map asMap() {
        throw new UnsupportedOperationException("not a map");
    }

    @Override
    public int size() {
        return this.list.size;
    }

    @Override
    public int indexOf(final Object key) {
        return this.list.indexOf(key);
    }

    @Override
    public int indexOfValue(final Object value) {
        return this.list.indexOf(value);
    }

    @Override
    public void add(final Object key, final Object value) {
        // Only the key is stored in the set; the value argument is dropped.
        this.list.add(key);
    }

    @Override
    public void removeAt(final int index) {
        this.list.removeAt(index);
    }

    @Override
    public Object set(final int index, final Object value) {
        throw new UnsupportedOperationException("not a map");
    }
}
