package max;

/** Refreshes the status handler's notification; posted with a delay by NotificationController. */
public final class StatusRunnable implements Runnable {
    public final StatusHandler statusHandler;

    public StatusRunnable(StatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    @Override
    public void run() {
        statusHandler.refresh();
    }
}
