package max

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds the SSL pinning status of each HTTP interface and tells the visible activity (through
 * events) when a pinning failure is to be shown. Going to the background clears the event, so a
 * failure is shown again only when it is recorded again.
 */
class SslPinningViewModel {
    /** Last pinning result per interface name: true for success, false for failure. */
    val statuses: MutableMap<String, Boolean> = java.util.concurrent.ConcurrentHashMap()

    private val failureEvents = MutableLiveData(false)

    /** True while a pinning failure is waiting to be shown. */
    val events: LiveData<Boolean> get() = failureEvents

    fun recordFailure(interfaceName: String) {
        statuses[interfaceName] = false
        flush()
    }

    /** Publishes whether any interface currently fails pinning. */
    fun flush() {
        failureEvents.postValue(statuses.values.any { !it })
    }

    fun onBackground() {
        failureEvents.postValue(false)
    }
}
