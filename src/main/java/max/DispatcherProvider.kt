package max

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers that background work runs on.
 */
class DispatcherProvider {
    val dispatchers = Set()

    val backgroundWorker: CoroutineDispatcher
        get() = dispatchers.io()

    class Set {
        fun io(): CoroutineDispatcher = Dispatchers.IO

        fun main(): CoroutineDispatcher = Dispatchers.Main
    }
}
