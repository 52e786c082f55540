/*
 * Executor decorator that wraps each task so that an Exception thrown by the task is logged
 * instead of propagating out of the delegate executor's run.
 */
package max;

import com.google.android.datatransport.runtime.logging.Logging;

import java.util.concurrent.Executor;

public class SafeExecutor implements Executor {
    public final Executor delegate;

    public static class SafeRunnable implements Runnable {
        public final Runnable runnable;

        public SafeRunnable(Runnable runnable2) {
            this.runnable = runnable2;
        }

        @Override
        public void run() {
            try {
                this.runnable.run();
            } catch (Exception e) {
                Logging.e("Executor", "Background execution failure.", e);
            }
        }
    }

    public SafeExecutor(Executor executor) {
        this.delegate = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        this.delegate.execute(new SafeRunnable(runnable));
    }
}
