/*
 * A coroutine Job that can also subscribe to a CancelableSource, itself a Job.
 */
package max;

import kotlinx.coroutines.Job;

public interface ChannelObserver extends Job {

    void subscribe(CancelableSource cancelableSource);
}
