/*
 * Holds static fields shared by callers: a lock object, a counter and a flag.
 */
package max;

import javax.annotation.concurrent.GuardedBy;

public final class SharedState {

  public static Object lock = new Object();

  public static int count;

  @GuardedBy("sLock")
  public static boolean flag;
}
