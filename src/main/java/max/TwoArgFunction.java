/*
 * Kotlin function type that takes two typed arguments and returns R.
 */
package max;

import kotlin.Function;

public interface TwoArgFunction<P1, P2, R> extends Function<R> {
    R invoke(P1 p1, P2 p2);
}
