/*
 * Folds over a coroutine context's thread context elements, using the buffer's count as a shared
 * cursor into its values. Restore must visit the elements in the same fold order as update, so the
 * count has to be reset to 0 between the two passes.
 */
package max

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

// Mode 0 hands each element its saved state back, mode 1 stores each element's new state
class ThreadContextFolder(val mode: Int) : Function2<ArgumentBuffer, CoroutineContext.Element, ArgumentBuffer> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(buffer: ArgumentBuffer, element: CoroutineContext.Element): ArgumentBuffer {
        if (this.mode == 0) {
            // Other elements leave both the buffer and its cursor untouched.
            if (element !is ThreadContextElement<*>) return buffer
            (element as ThreadContextElement<Any?>).restoreThreadContext(buffer.owner, buffer.values[buffer.count++])
        } else {
            if (element !is ThreadContextElement<*>) return buffer
            buffer.values[buffer.count++] = (element as ThreadContextElement<Any?>).updateThreadContext(buffer.owner)
        }
        return buffer
    }

    companion object {
          @JvmField val restoreState: ThreadContextFolder = ThreadContextFolder(0)
          @JvmField val updateState: ThreadContextFolder = ThreadContextFolder(1)
    }
}
