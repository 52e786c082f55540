/*
 * Runnable that calls its target's cleaner when it runs.
 */
package max;

public final class CleanupRunnable implements Runnable {
    public final CleanupTarget target;

    @Override
    public final void run() {
        CleanupTarget target = this.target;
        TaggedLogger managerLog = CleanupManager.log;
        // Only the cleaner call has an effect.
        target.cleaner.clean();
    }

    public CleanupRunnable(CleanupTarget target) {
        this.target = target;
    }
}
