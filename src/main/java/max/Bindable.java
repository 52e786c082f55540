package max;

/**
 * builder() returns an object that is both a FunctionRef and a Factory whose create() yields a
 * Bindable.
 */
public interface Bindable<V> extends CallableRef<V> {
  interface Factory<V> {
    Bindable<V> create();
  }

  interface FactoryBuilder<V> extends Factory<V>, FunctionRef<V> {}

  FactoryBuilder<V> builder();
}
