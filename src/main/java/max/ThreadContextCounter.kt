package max

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

class ThreadContextCounter : Function2<Any?, CoroutineContext.Element, Any?> {
    override operator fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        if (element !is ThreadContextElement<*>) return countOrElement
        // A lone element is kept itself; further elements turn it into a count
        val oldCount = countOrElement as? Int ?: 1
        // Folding from 0 over three elements gives the element, then 2, then 3. A non-Int
        // accumulator is read as 1.
        return when (oldCount) {
            0 -> element
            else -> oldCount + 1
        }
    }

    companion object {
          @JvmField val countAll: ThreadContextCounter = ThreadContextCounter()
    }
}
