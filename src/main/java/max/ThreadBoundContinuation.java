/*
 * Coroutine bound to an owning thread. When it completes on another thread, it unparks the owner
 * so a thread blocked in LockSupport.park can wake and read the result. It is always cancellable
 * and keeps an EventLoop for that waiter.
 */
package max;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.locks.LockSupport;

public final class ThreadBoundContinuation<T> extends BaseCoroutine<T> {
    public final Thread owner;
    public final EventLoop waiter;

    public ThreadBoundContinuation(CoroutineContext continuation2, Thread thread, EventLoop eventLoop) {
        super(continuation2, true);
        this.owner = thread;
        this.waiter = eventLoop;
    }

    @Override
    public void afterCompletion(Object obj) {
        // Completion on the owner thread needs no wake-up, because that thread is running, not
        // parked.
        if (!Intrinsics.areEqual(Thread.currentThread(), this.owner)) {
            LockSupport.unpark(this.owner);
        }
    }

    @Override
    public boolean isCancellable() {
        return true;
    }
}
