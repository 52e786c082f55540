/*
 * Map from long keys to values, stored in two parallel arrays kept sorted by key, so lookups are
 * binary searches. A slot holding DELETED counts as empty: get skips it, put reuses it, and gc
 * drops it. size, keyAt and valueAt run gc first when garbage is set, so indexes cover only live
 * entries. append is a fast path for keys above the last one, and put inserts by shifting.
 */
package max;

public class LongSparseArray<E> implements Cloneable {
    /**
     * Sorted ascending over indexes 0 to size-1; slots past size are spare capacity.
     */
    public long[] keys;
    /**
     * values[i] belongs to keys[i] and may hold DELETED.
     */
    public Object[] values;
    /**
     * Counts used slots, DELETED ones included, until gc compacts them.
     */
    public int size;

    public LongSparseArray() {
        // The starting capacity is whatever ArrayHelpers.capacityFor gives for 10.
        int capacity = ArrayHelpers.capacityFor(10);
        this.keys = new long[capacity];
        this.values = new Object[capacity];
    }

    public void append(long key, E value) {
        // A key not above the last one cannot simply be appended, so it goes through put's search
        // and shift. For example, with keys 5 and 9, append(7) inserts between them and append(9)
        // replaces.
        if (this.size != 0 && key <= this.keys[this.size - 1]) {
            put(key, value);
            return;
        }
        // Compacting first may free enough room to avoid growing.
        if (this.garbage && this.size >= this.keys.length) {
            gc();
        }
        int startingSize = this.size;
        if (startingSize >= this.keys.length) {
            // Growth copies the whole old arrays; the new tail slots start as 0 and null.
            int growSize = ArrayHelpers.capacityFor(startingSize + 1);
            long[] nkeys = new long[growSize];
            Object[] nvalues = new Object[growSize];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[startingSize] = key;
        this.values[startingSize] = value;
        this.size = startingSize + 1;
    }

    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            // Values are nulled so the array no longer references them; keys are left alone
            // because size bounds them.
            values[i] = null;
        }
        this.size = 0;
        this.garbage = false;
    }

    @Override
    public LongSparseArray<E> clone() {
        try {
            // super.clone copies size and garbage. The arrays are cloned so edits to the copy
            // leave this one unchanged, but the value objects are shared.
            LongSparseArray clone = (LongSparseArray) super.clone();
            clone.keys = (long[]) this.keys.clone();
            clone.values = (Object[]) this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            // Not reached in practice, since this class implements Cloneable.
            AssertionError assertionError = new AssertionError(cnse);
            throw assertionError;
        }
    }

    public final void gc() {
        int left;
        int n = this.size;
        int newSize = 0;
        long[] keys = this.keys;
        Object[] values = this.values;
        // left scans every used slot and newSize marks where the next live entry goes. For
        // example, values A, DELETED, B become A, B with size 2, and the old third slot is nulled.
        for (left = 0; left < n; left++) {
            Object val = values[left];
            if (val != DELETED) {
                if (left != newSize) {
                    keys[newSize] = keys[left];
                    values[newSize] = val;
                    values[left] = null;
                }
                newSize++;
            }
        }
        this.garbage = false;
        this.size = newSize;
    }

    public E get(long key) {
        return get(key, null);
    }

    public E get(long key, E valueIfKeyNotFound) {
        int i = ArrayHelpers.binarySearch(this.keys, this.size, key);
        // A negative search result or a DELETED slot both count as missing, so the default is
        // returned.
        if (i < 0 || this.values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E) this.values[i];
        }
    }

    public long keyAt(int index) {
        // Compacting first makes index match the live-entry order that size() reports.
        if (this.garbage) {
            gc();
        }
        return this.keys[index];
    }

    public void put(long key, E value) {
        int i = ArrayHelpers.binarySearch(this.keys, this.size, key);
        // An existing key, including one whose value is DELETED, is overwritten in place.
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        // ~i is the insertion point. For example, keys 2 and 8 with key 5 give i = -2, so i2 = 1.
        int i2 = ~i;
        if (i2 >= this.size || this.values[i2] != DELETED) {
            if (this.garbage && this.size >= this.keys.length) {
                gc();
                // gc moves entries, so the insertion point is searched again.
                i2 = ~ArrayHelpers.binarySearch(this.keys, this.size, key);
            }
            if (this.size >= this.keys.length) {
                int n = ArrayHelpers.capacityFor(this.size + 1);
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
                this.keys = nkeys;
                this.values = nvalues;
            }
            // Shift the tail one place right to open slot i2.
            if (this.size - i2 != 0) {
                System.arraycopy(this.keys, i2, this.keys, i2 + 1, this.size - i2);
                System.arraycopy(this.values, i2, this.values, i2 + 1, this.size - i2);
            }
            this.keys[i2] = key;
            this.values[i2] = value;
            this.size++;
            return;
        }
        // The DELETED slot at the insertion point is reused without shifting. Order still holds,
        // because that slot lies between the key's neighbours.
        this.keys[i2] = key;
        this.values[i2] = value;
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // size() runs gc first, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }
        // Capacity guess of 28 characters per entry.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map that holds itself prints a placeholder instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    // Marks a removed slot until gc() compacts the arrays.
    public static final Object DELETED = new Object();
    /**
     * True means DELETED markers may need compacting; gc and clear reset it.
     */
    public boolean garbage = false;
}
