/*
 * Provider that always returns the same fixed package-name string, exposed through one shared
 * instance in Holder.
 */
package max;

import javax.inject.Provider;
public final class EventsPackageProvider implements Provider {
  public static final class Holder {
    public static final EventsPackageProvider instance = new EventsPackageProvider();
  }
  
  @Override
  public Object get() {
    return "com.google.android.datatransport.events";
  }
}
