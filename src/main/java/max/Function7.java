package max;

import kotlin.Function;
/**
 * A function that takes 7 arguments.
 */
public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Function<R> {
}
