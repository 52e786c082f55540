package max;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
/**
 * Represents a mutable property.
 */
public interface Property2<T, V> extends Projection<T, V>, MutableProperty<V> {

    /**
     * Takes the receiver and the new value and returns Unit.
     */
    interface Setter<T, V> extends MutableProperty.Setter<V>, Function2<T, V, Unit> {
    }

    Setter<T, V> getSetter();

    void setValue(T receiver, V value);

}
