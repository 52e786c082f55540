/*
 * Creates one OkHttp connection pool on the shared task runner, keeping up to 5 idle connections
 * for 5 minutes each.
 */
package max;

import java.util.concurrent.TimeUnit;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.connection.RealConnectionPool;

public final class ExecutorHolder2 {
  public final RealConnectionPool executor;

  public ExecutorHolder2() {
    TimeUnit timeUnit = TimeUnit.MINUTES;
    RealConnectionPool pool = new RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, timeUnit);
    executor = pool;
  }
}
