/*
 * Fixed-capacity cyclic buffer. push overwrites the slot at head and advances head, wrapping to 0,
 * and the iterator yields stored items from oldest to newest. Once head has wrapped, the buffer
 * stays full and iteration starts at head and covers every slot.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Simple ring buffer (cyclic buffer) implementation.
 *
 * @param <E> the item type
 */
public final class RingBuffer<E> implements Iterable<E>, KMappedMarker {
    public int head;
    public boolean full;
    public final E[] items;

    /**
     * A capacity of 0 makes the first push throw, since it indexes an empty array.
     */
    public RingBuffer(int capacity) {
        this.items = (E[]) new Object[capacity];
    }

    /** Stores the item in place of the oldest one and returns what was stored there before. */
    public final E push(E item) {
        // With capacity 3, pushes a, b and c fill the buffer and wrap head to 0. A fourth push of
        // d returns a and leaves head at 1.
        E oldItem = this.items[head];
        this.items[head] = item;
        if (++head >= this.items.length) {
            full = true;
            head = 0;
        }
        return oldItem;
    }

    @Override
    public Iterator<E> iterator() {
        return new RingIterator();
    }

    public final class RingIterator implements Iterator<E>, KMappedMarker {
        public int index;
        public int remaining;

        public RingIterator() {
            // Before the first wrap, only slots 0 to head-1 hold items; for the example above
            // after d, iteration starts at 1 and yields b, c and d.
            index = full ? head : 0;
            remaining = full ? items.length : head;
        }

        @Override
        public boolean hasNext() {
            return remaining > 0;
        }

        @Override
        public E next() {
            if (remaining == 0) {
                throw new NoSuchElementException();
            }
            remaining--;
            E o = items[index];
            if (++index >= items.length) {
                index = 0;
            }
            // A null item makes next throw, because checkNotNull rejects it.
            Intrinsics.checkNotNull(o);
            return o;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
