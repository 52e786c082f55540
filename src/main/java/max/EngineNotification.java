package max;

import android.app.Notification;

/**
 * One of the engine's system notifications (ongoing, secondary, tertiary), as
 * NotificationController refreshes it: refresh() rebuilds the notification from the app's state.
 */
public abstract class EngineNotification {
    public final AppContext context;

    /** Held while a refresh task is swapped in. */
    public final Object lock = new Object();

    /** The notification built by the last refresh; null when there is none. */
    public Notification notification;

    public boolean hasNotification;

    /** The refresh task last started by NotificationController; swapped under lock. */
    public NotificationStateTask task;

    public EngineNotification(AppContext context) {
        this.context = context;
    }

    /** Rebuilds notification and hasNotification from the app's state. */
    public abstract void refresh();

    /** Which notification this is, and so the id it is posted under. */
    public abstract ChannelKind getChannelKind();
}
