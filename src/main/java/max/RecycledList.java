package max;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A fixed-size list of the latest entries, kept in a ring buffer. Callers lock the list while
 * they touch buffer; the iterator walks a copy taken under that lock, oldest first.
 */
public final class RecycledList<E> implements Iterable<E> {
    public final RingBuffer<E> buffer;

    public RecycledList(int capacity) {
        this.buffer = new RingBuffer<>(capacity);
    }

    @Override
    public Iterator<E> iterator() {
        ArrayList<E> copy = new ArrayList<>();
        synchronized (this) {
            for (E item : buffer) {
                copy.add(item);
            }
        }
        return copy.iterator();
    }
}
