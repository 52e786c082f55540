/*
 * Contract for resuming a cancellable continuation after a delay given in milliseconds.
 */
package max;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public interface TimedScheduler {
    void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation);
}
