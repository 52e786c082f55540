/*
 * An RxJava predicate that passes only non-empty lists, shared through a single instance.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.List;

import io.reactivex.functions.Predicate;

public final class NonEmptyListFilter<T> implements Predicate {
    public static final NonEmptyListFilter INSTANCE = new NonEmptyListFilter();

    @Override
    public boolean test(Object obj) {
        // An argument that is not a List throws ClassCastException here.
        Collection collection = (List) obj;
        Intrinsics.checkNotNullParameter(collection, "objects");
        // XOR with true negates isEmpty, so an empty list gives false and is dropped.
        return true ^ collection.isEmpty();
    }
}
