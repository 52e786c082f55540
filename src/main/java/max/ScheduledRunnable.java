package max;

public abstract class ScheduledRunnable implements Runnable {
    public long scheduledAt;
    public l04 task;

    public ScheduledRunnable(long scheduledAt, l04 task) {
        this.scheduledAt = scheduledAt;
        this.task = task;
    }

    /**
     * Defaults to time zero and the shared j04.l task.
     */
    public ScheduledRunnable() {
        j04 defaultTask = j04.l;
        this.scheduledAt = 0L;
        this.task = defaultTask;
    }
}
