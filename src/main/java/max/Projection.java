/*
 * A Kotlin property view that is also a function from a receiver to its value, with its getter
 * adapter returned by builder.
 */
package max;

import kotlin.jvm.functions.Function1;
public interface Projection<T, V> extends kotlin.reflect.KProperty<V>, Function1<T, V> {

    interface Adapter<T, V> extends kotlin.reflect.KProperty.Getter<V>, Function1<T, V> {
    }

    Adapter<T, V> builder();

    V get(T t);
}
