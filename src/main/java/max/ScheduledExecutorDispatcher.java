/*
 * Coroutine dispatcher over a given Executor. Its constructor records in
 * removesFutureOnCancellation whether it managed to enable, on that executor, the reflective
 * option held in RemoveOnCancelHolder.
 */
package max;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ScheduledExecutorDispatcher extends ExecutorDispatcherBase {

    public final Executor executor;

    @Override
    public Executor getExecutor() {
        return this.executor;
    }

    public ScheduledExecutorDispatcher(Executor executor2) {
        this.executor = executor2;
        Executor executor3 = getExecutor();
        boolean z = true;
        Method method = RemoveOnCancelHolder.removeOnCancelMethod;
        try {
            ScheduledThreadPoolExecutor scheduledExecutor = null;
            if (executor3 instanceof ScheduledThreadPoolExecutor) {
                scheduledExecutor = (ScheduledThreadPoolExecutor) executor3;
            }
            ScheduledThreadPoolExecutor scheduledExecutor2 = scheduledExecutor;
            // The flag is true only when the executor is a ScheduledThreadPoolExecutor, the
            // reflected method exists and invoking it with TRUE does not throw. Any Throwable from
            // the call sets the flag to false.
            if (!(scheduledExecutor2 == null || (method = RemoveOnCancelHolder.removeOnCancelMethod) == null)) {
                method.invoke(scheduledExecutor2, new Object[]{Boolean.TRUE});
            } else {
                z = false;
            }
        } catch (Throwable unused) {
            z = false;
        }
        this.removesFutureOnCancellation = z;
    }
}
