/*
 * Bridges completion, failure and success callbacks to a CountDownLatch with a count of one.
 * Whichever callback arrives first releases any thread waiting on latch, and later callbacks have
 * no further effect. The task argument is not stored.
 */
package max;

import java.util.concurrent.CountDownLatch;

public final class LatchCallback implements CompletionListener, FailureListener, SuccessListener {
    public final CountDownLatch latch;
    
    public LatchCallback(final PendingTask task) {
        this.latch = new CountDownLatch(1);
    }
    
    @Override
    public final void onComplete() {
        this.latch.countDown();
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        this.latch.countDown();
    }
    
    @Override
    public final void onSuccess(final Object result) {
        this.latch.countDown();
    }
}
