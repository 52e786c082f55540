package max;

import kotlin.reflect.KCallable;
import kotlin.reflect.KFunction;

/**
 * builder() returns an object that is both a KFunction and a Factory whose create() yields a
 * Bindable.
 */
public interface Bindable<V> extends KCallable<V> {
  interface Factory<V> {
    Bindable<V> create();
  }

  interface FactoryBuilder<V> extends Factory<V>, KFunction<V> {}

  FactoryBuilder<V> builder();
}
