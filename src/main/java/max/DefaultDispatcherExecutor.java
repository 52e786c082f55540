/*
 * A coroutine dispatcher that builds one TaskScheduler from pool sizes and a keep-alive time, then
 * hands each runnable to it. It falls back to FallbackExecutor when the scheduler rejects a task.
 */
package max;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public class DefaultDispatcherExecutor extends ExecutorHolder {
    public final int corePoolSize;
    public final int maxPoolSize;
    public final long idleWorkerKeepAliveNs;
    public final String schedulerName;
    public TaskScheduler scheduler;

    public DefaultDispatcherExecutor(int i, int i2, String str, int defaults) {
        // Bits of defaults pick default values: bit 1 for core size, bit 2 for max size and bit 4
        // for the name. For example, defaults=3 with i=8 and i2=16 ignores both numbers and takes
        // the two defaults.
        int i3 = (defaults & 1) != 0 ? SchedulerDefaults.CORE_POOL_SIZE : i;
        int i4 = (defaults & 2) != 0 ? SchedulerDefaults.MAX_POOL_SIZE : i2;
        // The keep-alive time always comes from SchedulerDefaults, and no parameter sets it.
        long j = SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS;
        // The given name is not used; without the default bit the name stays null
        String str2 = (defaults & 4) != 0 ? "DefaultDispatcher" : null;
        this.corePoolSize = i3;
        this.maxPoolSize = i4;
        this.idleWorkerKeepAliveNs = j;
        this.schedulerName = str2;
        this.scheduler = new TaskScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
    }

    @Override
    public void dispatch(CoroutineContext continuation2, Runnable runnable) {
        try {
            TaskScheduler scheduler = this.scheduler;
            AtomicLongFieldUpdater stateUpdater = TaskScheduler.stateUpdater;
            scheduler.dispatch(runnable, DefaultTaskContext.INSTANCE, false);
        } catch (RejectedExecutionException e) {
            // A rejected runnable is queued on FallbackExecutor so it still runs.
            FallbackExecutor.INSTANCE.enqueue(runnable);
        }
    }
}
