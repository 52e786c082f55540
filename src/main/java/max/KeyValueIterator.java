/*
 * Key iterator that also offers getValue, returning a value of type V alongside the keys it
 * yields.
 */
package max;

import java.util.Iterator;

public interface KeyValueIterator<K, V> extends Iterator<K> {
    @Override
    boolean hasNext();

    @Override
    K next();

    V getValue();
}
