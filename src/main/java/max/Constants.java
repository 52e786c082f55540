/*
 * DEFAULT_FLAGS is zero, assigned in a static block so callers don't inline it.
 */
package max;

public final class Constants {
  public static final int DEFAULT_FLAGS;
  
  static {
    DEFAULT_FLAGS = 0;
  }
}
