/*
 * Single shared RxJava mapping function that null-checks an android Pair and returns a fresh
 * Object for it.
 */
package max;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import android.util.Pair;

public final class PairMapper<T, R> implements Function {

    public static final PairMapper INSTANCE = new PairMapper<>();

    @Override
    public Object apply(Object o) {
        Pair it = (Pair) o;
        Intrinsics.checkNotNullParameter(it, "it");
        return new Object();
    }
}
