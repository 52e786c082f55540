/*
 * Mutable Kotlin property view that adds a setter, itself a two-argument function from receiver
 * and value to Unit, plus setValue for a given receiver.
 */
package max;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.reflect.KMutableProperty;
/**
 * Represents a mutable property.
 */
public interface MutableProjection<T, V> extends Projection<T, V>, KMutableProperty<V> {

    interface Setter<T, V> extends KMutableProperty.Setter<V>, Function2<T, V, Unit> {
    }

    Setter<T, V> getSetter();

    void setValue(T receiver, V value);

}
