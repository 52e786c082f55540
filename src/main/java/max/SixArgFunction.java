package max;

import kotlin.Function;

/**
 * A function type with five argument types and a result type.
 */
public interface SixArgFunction<P1, P2, P3, P4, P5, R> extends Function<R> {
}
