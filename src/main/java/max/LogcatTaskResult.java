/*
 * Applies a RegistrationResult for one batch of event ids of a job to the device's event store and
 * job scheduler, then returns null.
 */
package max;

public final class LogcatTaskResult implements SyncGuard.Section {
    public final Device store;

    public final RegistrationResult result;

    public final Iterable ids;

    public final JobDescriptor job;

    public final int attempt;

    @Override
    public Object run() {
        Device store = this.store;
        RegistrationResult result = this.result;
        Iterable ids = this.ids;
        JobDescriptor job = this.job;
        int attempt = this.attempt;
        // A transient error removes the batch through deleteAll and retries the same job with
        // attempt + 1, so attempt 2 retries as 3.
        if (result.status() == RegistrationResult.Status2.TRANSIENT_ERROR) {
            store.eventStore.deleteAll(ids);
            store.jobScheduler.retry(job, attempt + 1);
        } else {
            store.eventStore.deleteEvents(ids);
            if (result.status() == RegistrationResult.Status2.OK) {
                EventStore eventStore = store.eventStore;
                long time = store.clock.getTime();
                // On OK, the stored value is the current time plus the retry delay: clock time
                // 1000 and a delay of 500 store 1500.
                eventStore.setLastSequence(job, time + result.retryDelayMillis());
            }
            // Outside the transient case, any events still stored for the job schedule it again.
            if (store.eventStore.hasEvents(job)) {
                store.jobScheduler.schedule(job, 1, true);
            }
        }
        return null;
    }

    public LogcatTaskResult(Device store, RegistrationResult result, Iterable ids, JobDescriptor job, int attempt) {
        this.store = store;
        this.result = result;
        this.ids = ids;
        this.job = job;
        this.attempt = attempt;
    }
}
