package max;

import javax.inject.Provider;

public final class DoubleCheck
  implements Provider
{
  /**
   * Sentinel meaning "not computed yet". It is distinct from any value a provider can return.
   */
  public static final Object c = new Object();
  public volatile Object b = DoubleCheck.c;
  public volatile Provider a;
  
  public DoubleCheck(Provider a)
  {
    this.a = a;
  }
  
  /**
   * A re-entrant get is tolerated only when it produced the same instance.
   */
  public static Object a(Object current, Object result)
  {
    if ((current != c) && (current != result)) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". " + "This is likely due to a circular dependency.");
    }
    return result;
  }
  
  @Override
  public Object get()
  {
    Object result = b;
    Object uninitialized = DoubleCheck.c;
    if (result == uninitialized) {
      synchronized (this)
      {
        result = b;
        if (result == uninitialized)
        {
          result = a.get();
          a(b, result);
          b = result;
          // The delegate is dropped after the first result, so it is never called again.
          a = null;
        }
      }
    }
    return result;
  }
}
