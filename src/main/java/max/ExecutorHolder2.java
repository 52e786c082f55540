package max;

import java.util.concurrent.TimeUnit;

public final class ExecutorHolder2 {
  public final WorkerPool executor;

  public ExecutorHolder2() {
    TimeUnit timeUnit = TimeUnit.MINUTES;
    // The 5L argument is read in minutes, per timeUnit.
    WorkerPool pool = new WorkerPool(WorkerDispatcher.DEFAULT, 5, 5L, timeUnit);
    executor = pool;
  }
}
