package max

/** A point in time taken from a [TimeSource]. */
abstract class TimeMark {
    /** Nanoseconds elapsed since this mark was taken. */
    abstract fun elapsedNow(): Double
}
