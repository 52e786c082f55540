/*
 * Kotlin function type marker with eight parameter types and a result type; it adds no methods.
 */
package max;

public interface NineArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, R> extends kotlin.Function<R> {
}
