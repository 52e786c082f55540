/*
 * Cancellation exception tied to a coroutine Job, compared by message, job and cause. It carries
 * no stack trace, and its text ends with the job.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import java.util.concurrent.CancellationException;

public final class JobCancellation extends CancellationException {
    public final Job job;

    public JobCancellation(String str, Throwable th, Job job) {
        super(str);
        this.job = job;
        // super(str) takes only the message, so a cause is attached separately and only when one
        // is given.
        if (th != null) {
            initCause(th);
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof JobCancellation) {
                JobCancellation jobCancellation = (JobCancellation) obj;
                if (!Intrinsics.areEqual(jobCancellation.getMessage(), getMessage()) || !Intrinsics.areEqual(jobCancellation.job, this.job) || !Intrinsics.areEqual(jobCancellation.getCause(), getCause())) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Throwable
    public Throwable fillInStackTrace() {
        // An empty trace replaces the stack walk, which Throwable's constructor triggers through
        // this method.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // This combines message, job and cause as equals does. A null message throws from the
        // Kotlin null check here, although equals accepts it.
        int hashCode = this.job.hashCode();
        String message = getMessage();
        Intrinsics.checkNotNull(message);
        int hashCode2 = message.hashCode();
        Throwable cause = getCause();
        return ((((hashCode2 * 31) + hashCode) * 31) + (cause != null ? cause.hashCode() : 0));
    }

    @Override // java.lang.Object, java.lang.Throwable
    public String toString() {
        return super.toString() + "; job=" + this.job;
    }
}
