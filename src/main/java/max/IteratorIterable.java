package max;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * {@link Sequence} that returns the {@link Iterator} it was created with.
 */
public final class IteratorIterable implements Sequence {

    public final Iterator iterator;

    public IteratorIterable(Iterator iterator) {
        this.iterator = iterator;
    }

    /**
     * Always returns the same iterator, so the sequence can be walked only once.
     */
    @Override
    public Iterator iterator() {
        return iterator;
    }

}
