/*
 * Saves and restores a coroutine context's thread context elements; the state that
 * updateThreadContext returns must later be passed to restoreThreadContext with the same context.
 */
package max

import kotlin.coroutines.CoroutineContext

object ThreadContextUtils {

    @JvmField val zeroMarker: Symbol = Symbol("ZERO")

    @JvmStatic
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        if (oldState === zeroMarker) return
        if (oldState is ArgumentBuffer) {
            oldState.count = 0
            context.fold(oldState, ThreadContextFolder.restoreState)
        } else {
            @Suppress("UNCHECKED_CAST")
            (context.fold(null, ThreadContextFinder.findSingle) as ThreadContextElement<Any?>).z(context, oldState)
        }
    }

    @JvmStatic
    fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
        // The counting fold yields 0, the lone element, or a count: no elements gives 0, one gives
        // that element, and two give 2, which leads to a two-slot ArgumentBuffer.
        val state = oldState ?: context.fold(0, ThreadContextCounter.countAll)!!
        if (state === 0) return zeroMarker
        @Suppress("UNCHECKED_CAST")
        return when (state) {
            is Int -> context.fold(ArgumentBuffer(context, state), ThreadContextFolder.updateState)
            else -> (state as ThreadContextElement<Any?>).a0(context)
        }
    }

}
