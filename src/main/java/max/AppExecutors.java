/*
 * Holds two shared executors: mainThreadExecutor posts each runnable to a Handler on the main
 * looper, so it runs later on the UI thread; backgroundExecutor comes from q70.
 */
package max;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class AppExecutors {
    public static final Executor mainThreadExecutor = new MainThreadExecutor();
    public static final Executor backgroundExecutor = new q70();


    public static final class MainThreadExecutor implements Executor {
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public final void execute(Runnable runnable) {
            this.mainHandler.post(runnable);
        }
    }
}
