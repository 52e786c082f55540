package max

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

// Find the single thread context element, when needed
class ThreadContextFinder : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
    /**
     * Only used when exactly one element exists, so the first match is that element. Other
     * candidates leave the result unchanged.
     */
    override operator fun invoke(
        element: ThreadContextElement<*>?,
        candidate: CoroutineContext.Element
    ): ThreadContextElement<*>? {
        // Yield singular thread context element when encountered first (null before that)
        return element ?: candidate as? ThreadContextElement<*>
    }

    companion object {
          @JvmField val findSingle: ThreadContextFinder = ThreadContextFinder()
    }
}
