/*
 * Provider whose get() builds a new ElapsedClock on every call, with one shared factory instance
 * in Holder.
 */
package max;

import javax.inject.Provider;
public final class DefaultFactory implements Provider {
  public static final class Holder {
    public static final DefaultFactory instance = new DefaultFactory();
  }
  
  @Override
  public Object get() {
    return new ElapsedClock();
  }
}
