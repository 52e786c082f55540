/*
 * Base for runnables that carry the time they are scheduled for and the Playable task they work
 * with; subclasses supply run.
 */
package max;

public abstract class ScheduledRunnable implements Runnable {
    public long scheduledAt;
    public Playable task;

    public ScheduledRunnable(long scheduledAt, Playable task) {
        this.scheduledAt = scheduledAt;
        this.task = task;
    }

    /**
     * Defaults to time zero and the shared NoOpListener task.
     */
    public ScheduledRunnable() {
        Playable defaultTask = NoOpListener.INSTANCE;
        this.scheduledAt = 0L;
        this.task = defaultTask;
    }
}
