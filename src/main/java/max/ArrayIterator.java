/*
 * Iterates over the given array in index order for Kotlin-mapped callers. The cursor index starts
 * at zero and moves forward on each next call. Removal is refused.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T>, KMappedMarker {
    public final T[] items;
    public int index;

    public ArrayIterator(T[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        this.items = array;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.index < this.items.length;
    }

    @Override // java.util.Iterator
    public T next() {
        try {
            T[] tArr = this.items;
            int i = this.index;
            this.index = i + 1;
            return tArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            // The cursor moved before the failed read, so stepping it back leaves index at the
            // array length and hasNext stays false. The bounds error is rethrown as the
            // NoSuchElementException that Iterator requires.
            this.index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
