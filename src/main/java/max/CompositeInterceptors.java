/*
 * Interceptable that only stores the Interceptor array it is given, without copying it.
 */
package max;

public final class CompositeInterceptors implements Interceptable
{
    public final Interceptor[] interceptors;

    public CompositeInterceptors(final Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }
}
