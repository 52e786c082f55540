package max

import java.util.concurrent.TimeUnit

/**
 * Time source whose marks measure the time elapsed since they were taken, read from [System.nanoTime].
 */
abstract class TimeSource(val unit: TimeUnit) {

    /**
     * A new mark starts with zero offset.
     */
    open fun markNow(): TimeMark = ElapsedMark(System.nanoTime(), this, 0.0)

    class ElapsedMark(
        private val startNanos: Long,
        private val source: TimeSource,
        private val offset: Double
    ) : TimeMark() {
        override fun elapsedNow(): Double {
            // The difference of two nanoTime readings stays correct across wraparound. It is then
            // already in nanoseconds, and the offset is subtracted.
            return (System.nanoTime() - startNanos).toDouble() - offset
        }
    }
}
