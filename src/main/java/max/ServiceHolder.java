/*
 * Holds one mutable static SimpleIcmSettings, shared process-wide, null until set.
 */
package max;

public final class ServiceHolder
{
  public static SimpleIcmSettings instance;
}
