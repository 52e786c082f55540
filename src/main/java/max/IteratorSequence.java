/*
 * Makes an Iterable of index and value pairs from a factory of iterators. Each iterator() call
 * invokes the factory again and wraps the result in an IndexingIterator, so indexes start again at
 * zero on every pass.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterator;
import java.util.Iterator;

public final class IteratorSequence<T> implements Iterable<IndexedValue<? extends T>>, Sentinel {
    public final Function0<Iterator<T>> iteratorFactory;

    public IteratorSequence(Function0<? extends Iterator<? extends T>> iteratorFactory) {
        Intrinsics.checkParameterIsNotNull(iteratorFactory, "iteratorFactory");
        this.iteratorFactory = (Function0<Iterator<T>>) (Function0) iteratorFactory;
    }

    @Override
    public Iterator<IndexedValue<? extends T>> iterator() {
        return new IndexingIterator(this.iteratorFactory.invoke());
    }
}
