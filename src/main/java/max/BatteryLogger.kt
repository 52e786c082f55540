package max

import java.util.Date

/**
 * Shared state of the periodic battery log: its logger, its file (made on first use) and the time
 * and level of the previous battery line.
 */
object BatteryLogger {
    @JvmField val LOG = TaggedLogger(BatteryLogger::class.java)
    @JvmField var logFile: RollingLogFile? = null
    @JvmField var lastLogTime: Date? = null
    @JvmField var lastLevel: Int = 0
}
