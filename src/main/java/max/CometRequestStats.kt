package max

import java.util.ArrayDeque
import java.util.Collections
import java.util.WeakHashMap

/**
 * Records statistics about Comet requests, including their timing and their
 * final outcome.
 */
class CometRequestStats(val name: String?) {
    /**
     * Every access to entries synchronizes on the deque itself.
     */
    private val entries: ArrayDeque<CometRequestEntry> = ArrayDeque()

    /**
     * Obtain a fresh CometRequestEntry for starting to record a new entry
     * @return A fresh CometRequestEntry to record against
     */
    fun obtainEntry(): CometRequestEntry {
        // Keeps at most 200 entries: at the limit the oldest is moved to the end and returned with
        // its old values, which remain until record overwrites them.
        synchronized(entries) {
            // Limit the number of entries retained
            val newEntry =
                if (entries.size >= 200) entries.removeFirst()
                else  CometRequestEntry()
            entries.add(newEntry)
            return newEntry
        }
    }

    /* An entry that records the outcome of a Comet request */
    class CometRequestEntry {
        // The timestamp of making the request
        var timestamp: Long = 0

        // Time elapsed from making the request until the outcome
        var duration: Long = 0

        // The actual outcome of the request
        var outcome: CometRequestStats.CometRequestOutcome? = null

        // The client class that handled the request
        var clientClass: Class<*>? = null

        /**
         * Record details about the outcome of a request
         * @param outcome The outcome of the request
         * @param duration The time elapsed from starting the request to finishing
         * @param clientClass The class of the client that serviced the request
         */
        fun record(
            outcome: CometRequestStats.CometRequestOutcome?,
            duration: Long,
            clientClass: Class<*>?
        ) {
            // The timestamp is taken when the outcome is recorded, not when the request starts.
            this.timestamp = System.currentTimeMillis()
            this.outcome = outcome
            this.duration = duration
            this.clientClass = clientClass
        }

        override fun toString(): String {
            return timestamp.toString() + " " + outcome + ", Duration=" + duration + ", Class=" + (clientClass?.name ?: "null")
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(StringBuilder("Comet request stats for ").append(name).append(":\n").toString())
        // Iterates under the same lock as obtainEntry, since ArrayDeque's iterator fails if the
        // deque changes during iteration.
        synchronized(entries) {
            for (e in entries) {
                sb.append(e.toString())
                sb.append('\n')
            }
        }

        return sb.toString()
    }

    /* Enumeration of the possible outcomes of a Comet request */
    enum class CometRequestOutcome {
        SUCCESS_GOT_EVENTS,  // Request got events
        FAILED, START, TOO_OLD,
        SUCCESS_NO_EVENTS,  // Request succeeded without events
        EXCEPTION // The request failed with an exception
    }

    /**
     * Iterating instances requires holding the map's own lock, and an entry disappears once its
     * name key is no longer strongly referenced.
     */
    companion object {
        // Map of names to CometRequestStats objects, with weakly held keys.
        val instances: MutableMap<String?, CometRequestStats?> =
            Collections.synchronizedMap(WeakHashMap<String?, CometRequestStats?>())
        val logger: TaggedLogger = TaggedLogger(CometRequestStats::class.java)
    }
}
