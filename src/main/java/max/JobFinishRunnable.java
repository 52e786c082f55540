/*
 * Runnable that tells JobInfoSchedulerService the given job is done, passing false so the job is
 * not rescheduled.
 */
package max;

import android.app.job.JobParameters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class JobFinishRunnable implements Runnable {

    public final JobInfoSchedulerService service;
    public final JobParameters params;

    @Override
    public final void run() {
        this.service.jobFinished(this.params, false);
    }

    public JobFinishRunnable(JobInfoSchedulerService service, JobParameters params2) {
        this.service = service;
        this.params = params2;
    }
}
