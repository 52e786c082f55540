/*
 * Singleton comparator that orders values by their own compareTo. Both arguments must be non-null
 * Comparables, or the cast or the Kotlin null check throws.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collections;
import java.util.Comparator;

public final class NaturalOrder implements Comparator {
    public static final NaturalOrder INSTANCE = new NaturalOrder();

    @Override
    public int compare(Object a, Object b) {
        Comparable comparable = (Comparable) a;
        Comparable comparable2 = (Comparable) b;
        Intrinsics.checkNotNullParameter(comparable, "a");
        Intrinsics.checkNotNullParameter(comparable2, "b");
        return comparable.compareTo(comparable2);
    }

    @Override
    public final Comparator<Comparable<Object>> reversed() {
        // Returns the JDK's reverse natural order instead of wrapping this instance; it orders
        // non-null Comparables the same way.
        return (Comparator<Comparable<Object>>) (Comparator) Collections.reverseOrder();
    }
}
