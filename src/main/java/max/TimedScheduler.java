package max;

public interface TimedScheduler {
    /**
     * Resumes continuation once timeMillis have elapsed.
     */
    void scheduleResumeAfterDelay(long timeMillis, ContinuationCallback<? super Unit> continuation);
}
