/*
 * Abstract base for Kotlin-mapped sets whose size is delegated to computeSize on every call.
 * Subclasses supply computeSize and the iterator that AbstractSet needs.
 */
package max;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SizedSet<E> extends AbstractSet<E> implements Set<E>, KMappedMarker {
    @Override
    public final int size() {
        return computeSize();
    }

    public abstract int computeSize();
}
