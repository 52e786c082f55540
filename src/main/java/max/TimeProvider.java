/*
 * Declares a single source of a long time value through getTime().
 */
package max;

public interface TimeProvider {
  long getTime();
}
