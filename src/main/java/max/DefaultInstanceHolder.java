/*
 * Provides one shared DefaultInstanceHolder through the static INSTANCE field.
 */
package max;

public class DefaultInstanceHolder implements Singleton {

  public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
