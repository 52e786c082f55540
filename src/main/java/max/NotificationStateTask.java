package max;

import android.app.NotificationManager;
import android.os.AsyncTask;

/**
 * One refresh of a EngineNotification, started by NotificationController.refreshNotification:
 * rebuilds the state off the main thread, then posts its notification (or cancels it when there
 * is none) under the id of its ChannelKind. A task cancelled before it finishes posts nothing.
 */
public final class NotificationStateTask extends AsyncTask<Void, Void, Void> {
    public final EngineNotification state;
    public final NotificationController controller;

    public NotificationStateTask(EngineNotification state, NotificationController controller) {
        this.state = state;
        this.controller = controller;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            state.refresh();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        synchronized (state.lock) {
            // A newer refresh has replaced this one; it posts instead.
            if (state.task != this) {
                return;
            }
            state.task = null;
        }
        NotificationManager nm = state.context.getSystemService(NotificationManager.class);
        int id = state.getChannelKind().id;
        if (state.hasNotification && state.notification != null) {
            NotificationController.Companion.getLOG().info("Post notification " + state.getChannelKind());
            nm.notify(id, state.notification);
        } else {
            nm.cancel(id);
        }
    }
}
