/*
 * Counts users of the loop in one Long, where a regular user adds 1 and an unconfined user adds
 * 2^32, and keeps a ring buffer of unconfined tasks. dispatchUnconfined appends to the buffer,
 * while processUnconfinedEvent (also reached through getNextTime) takes and runs one task from its
 * head. decrementUseCount calls shutdown when the count reaches zero, but only if a regular user
 * was ever counted.
 */
package max

/**
 * Event loop base that counts its users and runs tasks dispatched to it unconfined.
 */
public abstract class EventLoop : Dispatcher() {
    /**
     * Example: one regular and two unconfined users give 2 * 2^32 + 1.
     */
    public var useCount: Long = 0L
    /**
     * Set by any regular increment and never cleared here.
     */
    public var shared: Boolean = false
    public var unconfinedQueue: CircularQueue<ScheduledTask<*>>? = null

    public fun incrementUseCount(unconfined: Boolean = false) {
        useCount += delta(unconfined)
        if (!unconfined) {
            shared = true
        }
    }

    public fun decrementUseCount(unconfined: Boolean = false) {
        useCount -= delta(unconfined)
        if (useCount > 0L) {
            return
        }
        if (shared) {
            shutdown()
        }
    }

    public open fun shutdown() {}

    public fun dispatchUnconfined(task: ScheduledTask<*>) {
        var queue = unconfinedQueue
        if (queue == null) {
            queue = CircularQueue<ScheduledTask<*>>()
            unconfinedQueue = queue
        }
        val elements = queue.elements
        val tail = queue.tail
        elements[tail] = task
        // Masking with size - 1 wraps only for a power-of-two length, which doubling keeps; e.g.
        // size 16, tail 15 gives 0.
        val newTail = (elements.size - 1) and (tail + 1)
        queue.tail = newTail
        val head = queue.head
        // Growth must happen right after the write, because head == tail is read as empty when
        // tasks are taken.
        if (newTail == head) {
            // The queue is full: double the array and move the head to index 0.
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            // Example: size 4, head 2 moves slots 2..3 to 0..1, then slots 0..1 to 2..3, and tail
            // becomes 4.
            elements.copyInto(newElements, startIndex = head)
            elements.copyInto(newElements, destinationOffset = elements.size - head, endIndex = head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    /**
     * Runs one queued task as a side effect; 0 means a task ran and more may be waiting.
     */
    public open fun getNextTime(): Long {
        if (!processUnconfinedEvent()) {
            return Long.MAX_VALUE
        }
        return 0L
    }

    public fun isUnconfinedLoopActive(): Boolean = useCount >= delta(true)

    public fun processUnconfinedEvent(): Boolean {
        val queue = unconfinedQueue
        if (queue != null) {
            val head = queue.head
            var task: ScheduledTask<*>? = null
            if (head != queue.tail) {
                val elements = queue.elements
                val first = elements[head]
                elements[head] = null
                queue.head = (head + 1) and (elements.size - 1)
                task = first as ScheduledTask<*>
            }
            if (task != null) {
                task.run()
                return true
            }
        }
        return false
    }

    // Unconfined users are counted in the upper 32 bits of the use count.
    public fun delta(unconfined: Boolean): Long = if (unconfined) 1L shl 32 else 1L

    public companion object {
        public const val DEFAULT_VALUE: Int = 0
    }
}
