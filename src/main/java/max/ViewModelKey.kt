/*
 * Coroutine context element carrying no data, found through its companion Key.
 */
package max

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ViewModelKey : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ViewModelKey>
}
