/*
 * When run, shows a toast with the stored string, using the application instance as the context.
 */
package max;

import com.cysadex.global.App;

public final class SessionCleanupTask implements Runnable {
    public final String sessionId;

    public SessionCleanupTask(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        new Toaster(App.INSTANCE).showToast(sessionId);
    }
}
