package max;

/**
 * Represents a mutable property.
 */
public interface Property2<T, V> extends Projection<T, V>, MutableProperty<V> {

    /**
     * Takes the receiver and the new value and returns Unit.
     */
    interface Setter<T, V> extends MutableProperty.Setter<V>, TwoArgFunction<T, V, Unit> {
    }

    Setter<T, V> getSetter();

    void setValue(T receiver, V value);

}
