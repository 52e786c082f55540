package max;

import java.util.AbstractSet;
import java.util.Set;

public abstract class SizedSet<E> extends AbstractSet<E> implements Set<E>, ReadOnlyMarker {
    @Override
    public final int size() {
        return computeSize();
    }

    /**
     * size() is final and always delegates here, so subclasses supply the count through
     * computeSize.
     */
    public abstract int computeSize();
}
