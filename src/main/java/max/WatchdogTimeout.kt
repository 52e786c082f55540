package max

import okio.Timeout
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * A timeout that is tracked by a background watchdog thread, which calls [timedOut] once it is reached.
 */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
open class WatchdogTimeout : Timeout() {

    /** True if this node is currently in the queue.  */
    private var inQueue = false

    /** The node after this one in the queue, or null if this node isn't in the queue.  */
    private var next: WatchdogTimeout? = null

    /** The time when this node times out, in nanoseconds.  */
    private var timeoutAt = 0L

    /**
     * Registers this timeout with the watchdog. Each enter() must be matched by one exit(); a
     * second enter() before exit() throws.
     */
    fun enter() {
        val timeoutNanos = timeoutNanos()
        val hasDeadline = hasDeadline()
        // With neither a timeout nor a deadline the node is never queued, so inQueue stays false
        // and exit() returns false.
        if (timeoutNanos == 0L && !hasDeadline) {
            return  // No timeout and no deadline? Don't bother with the queue.
        }

        synchronized(WatchdogTimeout::class.java) {
            if (inQueue) throw IllegalStateException("Unbalanced enter/exit")
            inQueue = true

            // The head sentinel and one watchdog thread are created together. The thread clears
            // head when it shuts down, so the next enter() starts a new thread.
            if (head == null) {
                head = WatchdogTimeout()
                Watchdog().start()
            }

            val startNanos = System.nanoTime()
            timeoutAt = when {
                timeoutNanos != 0L && hasDeadline -> {
                    // Compute the earliest event; either timeout or deadline. Because nanoTime can
                    // wrap around, minOf() is undefined for absolute values, but meaningful for
                    // relative ones.
                    startNanos + minOf(timeoutNanos, deadlineNanoTime() - startNanos)
                }
                timeoutNanos != 0L -> startNanos + timeoutNanos // Only a timeout.
                hasDeadline -> deadlineNanoTime() // No timeout and a deadline. Use it!
                else -> throw AssertionError()
            }

            // Insert the node in sorted order.
            val remainingNanos = timeoutAt - startNanos
            var prev = head!!
            while (true) {
                // Both sides are measured from startNanos, so the sort order stays correct even
                // when nanoTime wraps around.
                if (prev.next == null || remainingNanos < prev.next!!.timeoutAt - startNanos) {
                    next = prev.next
                    prev.next = this
                    // The watchdog only needs waking when the new node becomes first, because only
                    // then could its current wait be too long.
                    if (prev === head) {
                        (WatchdogTimeout::class.java as Object).notify() // Kick the watchdog thread.
                    }
                    break
                }
                prev = prev.next!!
            }
        }
    }

    /** Removes this node from the queue and returns true if it timed out.  */
    fun exit(): Boolean {
        synchronized(WatchdogTimeout::class.java) {
            // An exit() without a queued enter() is reported as not timed out.
            if (!inQueue) return false
            inQueue = false

            // Remove the node from the linked list.
            var prev = head
            // The watchdog unlinks a node in takeNext() when it expires, so failing to find it
            // here means it timed out.
            while (prev != null) {
                if (prev.next === this) {
                    prev.next = next
                    next = null
                    return false
                }
                prev = prev.next
            }

            // The node wasn't found in the linked list: it must have timed out!
            return true
        }
    }

    /** Returns an IOException containing [cause] if it is not null.  */
    open fun newTimeoutException(cause: IOException?): IOException {
        val ioe = InterruptedIOException("timeout")
        cause?.let { ioe.initCause(it) }
        return ioe
    }

    /** Invoked by the [Watchdog] when the time out is reached.  */
    open fun timedOut() {}

    companion object {
        /** Duration for the watchdog thread to be idle before it shuts itself down.  */
        private val timeoutMillis = TimeUnit.SECONDS.toMillis(60)
        /**
         * 60 s is 60,000 ms, which is 60,000,000,000 ns.
         */
        private val timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis)

        /**
         * The watchdog thread processes a linked list of pending timeouts, sorted in the order to be
         * triggered. This class synchronizes on WatchdogTimeout.class. This lock guards the queue.
         *
         * Head's 'next' points to the first element of the linked list. The first element is the next
         * node to time out, or null if the queue is empty. The head is null until the watchdog thread
         * is started.
         */
        private var head: WatchdogTimeout? = null

        /**
         * Removes and returns the node at the head of the list, waiting for it to time out if necessary.
         * This returns head if there was no node at the head of the list when starting, and the head
         * has timed out.
         */
        @Throws(InterruptedException::class)
        fun takeNext(): WatchdogTimeout? {
            // Callers must hold the WatchdogTimeout class lock, because wait() requires it and the
            // lock guards the queue.
            val node = head!!.next

            // If the queue is empty, wait until a node is inserted.
            if (node == null) {
                val startNanos = System.nanoTime()
                (WatchdogTimeout::class.java as Object).wait(timeoutMillis)
                // Head is returned only if the queue is still empty and the full idle period
                // passed. A spurious wakeup or a new node gives null, and the caller loops.
                return if (head!!.next == null && System.nanoTime() - startNanos >= timeoutNanos) head else null // The idle timeout elapsed.
            }

            val waitNanos = node.timeoutAt - System.nanoTime()

            // The head of the queue hasn't timed out yet. Await that.
            if (waitNanos > 0) {
                // For example, a waitNanos of 2,500,000 waits 2 ms plus 500,000 ns.
                val waitMillis = waitNanos / 1000000L
                (WatchdogTimeout::class.java as Object).wait(waitMillis, (waitNanos - 1000000L * waitMillis).toInt())
                // This returns null rather than the node, because an earlier node may have been
                // inserted or this one removed while waiting.
                return null
            }

            // The head of the queue has timed out. Remove it.
            head!!.next = node.next
            node.next = null
            return node
        }
    }

    class Watchdog : Thread("Okio Watchdog") {
        init {
            // As a daemon thread, the watchdog does not keep the JVM alive.
            isDaemon = true
        }

        override fun run() {
            while (true) {
                // timedOut() is called after the lock is released, so callbacks never hold the
                // queue lock. An InterruptedException is ignored and the loop continues.
                try {
                    val timedOut: WatchdogTimeout?
                    synchronized(WatchdogTimeout::class.java) {
                        timedOut = takeNext()
                        if (timedOut == null) return@synchronized  // Nothing to do.
                        // Head is cleared under the lock, so a later enter() sees null and starts
                        // a fresh thread.
                        if (timedOut == head) {
                            head = null
                            return
                        }
                    }
                    // Close the timed out node.
                    timedOut?.timedOut()
                } catch (e: InterruptedException) {
                }
            }
        }
    }
}
