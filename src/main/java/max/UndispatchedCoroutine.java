/*
 * Coroutine completion that resumes its continuation directly on the calling thread, inside the
 * continuation's context.
 */
package max;

import kotlin.coroutines.CoroutineContext;

/**
 * 协程的立即执行实现
 */
public final class UndispatchedCoroutine<T> extends ScopedCoroutine<T> {

    public UndispatchedCoroutine(CoroutineContext context, Continuation<? super T> c) {
        super(context, c);
    }

    @Override
    public void completeResume(Object state) {
        Object resume = KoinApp.recoverResult(state, continuation);
        CoroutineContext context = continuation.getContext();
        // The context installed here is restored in the finally block, even when resumeWith
        // throws.
        Object updateState = ThreadContextUtils.updateThreadContext(context, null);//更新线程环境
        try {
            continuation.resumeWith(resume);
        } finally {
            ThreadContextUtils.restoreThreadContext(context, updateState);//恢复线程环境
        }
    }
}
