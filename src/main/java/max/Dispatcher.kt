/*
 * Serves as a coroutine continuation interceptor that subclasses turn into concrete dispatchers by
 * implementing dispatch. Each continuation is wrapped in a DispatchedContinuation that refers back
 * to this dispatcher. The polymorphic Key lets a context be searched either with
 * ContinuationInterceptor or with Dispatcher.Key. get and minusKey delegate to the standard
 * polymorphic helpers so both lookups agree.
 */
package max

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey

/**
 * The base class for coroutine dispatchers.
 */
@OptIn(ExperimentalStdlibApi::class)
abstract class Dispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor
{
    // Subclasses decide on which thread or queue the block runs.
    abstract fun dispatch(context: CoroutineContext, block: Runnable)

    open fun isDispatchNeeded(context: CoroutineContext): Boolean = true
    // The cast assumes the continuation came from interceptContinuation. Any other Continuation
    // type throws ClassCastException.
    override fun releaseInterceptedContinuation(continuation: Continuation<*>)
    {
        val continuation: DispatchedContinuation<*> = continuation as DispatchedContinuation<*>
        val cancellable: CancellableContinuationImpl<*>? = continuation.reusableCancellableContinuation()
        cancellable?.let { cnt: CancellableContinuationImpl<*> ->
            // Detach the reusable continuation from its parent.
            cnt.parentHandle?.dispose()
            // Swapping in NonDisposableHandle after dispose stops the old parent handle from being
            // disposed a second time.
            cnt.parentHandle = NonDisposableHandle
        }
    }

    // Being final keeps every intercepted continuation a DispatchedContinuation, which the cast in
    // releaseInterceptedContinuation relies on.
    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        getPolymorphicElement(key)

    // The safe cast yields null for an interceptor that is not a Dispatcher, so lookups by this
    // key skip it.
    companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, Dispatcher>(
        ContinuationInterceptor, { it as? Dispatcher })

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        minusPolymorphicKey(key)

    override fun toString(): String
    {
        // Prints the runtime subclass name followed by the hexAddress of this instance.
        return "${this::class.java.simpleName}@${hexAddress(this)}"
    }
}
