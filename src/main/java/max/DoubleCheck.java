/*
 * Wraps a Provider so its object is created once and then cached, using double-checked locking on
 * volatile fields.
 */
package max;

import javax.inject.Provider;

public final class DoubleCheck
  implements Provider
{
  public static final Object UNINITIALIZED = new Object();
  public volatile Object instance = DoubleCheck.UNINITIALIZED;
  public volatile Provider provider;
  
  public DoubleCheck(Provider provider)
  {
    this.provider = provider;
  }
  
  /**
   * Passes the result through unless a recursive call already stored a different object. The same
   * reference stored twice is allowed.
   */
  public static Object reentrantCheck(Object current, Object result)
  {
    if ((current != UNINITIALIZED) && (current != result)) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". " + "This is likely due to a circular dependency.");
    }
    return result;
  }
  
  @Override
  public Object get()
  {
    Object result = instance;
    Object uninitialized = DoubleCheck.UNINITIALIZED;
    // Fast path without the lock. The second read under the lock catches a thread that finished
    // first.
    if (result == uninitialized) {
      synchronized (this)
      {
        result = instance;
        if (result == uninitialized)
        {
          result = provider.get();
          reentrantCheck(instance, result);
          instance = result;
          // The provider is dropped after the single creation and is never called again.
          provider = null;
        }
      }
    }
    return result;
  }
}
