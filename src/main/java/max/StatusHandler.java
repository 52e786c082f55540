package max;

import android.os.Handler;

/**
 * The call and registration status behind the ongoing (call) notification. NotificationController
 * sets it from call status, call state and registration broadcasts and then calls refresh(), which
 * rebuilds that notification.
 */
public final class StatusHandler {
    public final NotificationController controller;

    /** The single connected call, or null when there is none or more than one. */
    public CallStatus callStatus;

    /** Whether the mailbox's SIP registration is active. */
    public boolean registered;

    /** Runs the delayed refresh after a call leaves the active states; null until the first. */
    public Handler handler;

    public StatusHandler(NotificationController controller) {
        this.controller = controller;
    }

    /** Rebuilds and posts the call notification. */
    public void refresh() {
        controller.refreshNotification(controller.getCallNotification());
    }

    /** Forgets the status and drops any pending delayed refresh. */
    public void clear() {
        Handler pending = handler;
        if (pending != null) {
            pending.removeCallbacksAndMessages(null);
        }
        callStatus = null;
        registered = false;
    }
}
