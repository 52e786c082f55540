/*
 * A serializable, mutable box for one value that may be null; toString prints the value, or "null"
 * when it is empty.
 */
package max;

import java.io.Serializable;

public final class ValueHolder<T> implements Serializable {
  public T value;

  public ValueHolder() {
  }

  public ValueHolder(T value) {
    this.value = value;
  }

  public String toString() {
    return String.valueOf(this.value);
  }
}
