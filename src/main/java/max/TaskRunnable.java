/*
 * Runs a wrapped Runnable as a scheduled task, with the time and the Playable handed to
 * ScheduledRunnable. The inherited task is released after each run.
 */
package max;

public final class TaskRunnable extends ScheduledRunnable {
    public final Runnable task2;

    @Override
    public void run() {
        try {
            this.task2.run();
        } finally {
            // Sits in finally, so the inherited task is released even when the wrapped runnable
            // throws.
            this.task.release();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = CommonUtils.newStringBuilder("Task[");
        sb.append(this.task2.getClass().getName());
        sb.append('@');
        // Uses the identity hash in hex, as Object.toString does, so tasks with equal wrapped
        // runnables still print apart.
        sb.append(Integer.toHexString(System.identityHashCode(this.task2)));
        sb.append(", ");
        sb.append(this.scheduledAt);
        sb.append(", ");
        sb.append(this.task);
        sb.append(']');
        return sb.toString();
    }

    public TaskRunnable(Runnable runnable, long j, Playable playable) {
        super(j, playable);
        this.task2 = runnable;
    }
}
