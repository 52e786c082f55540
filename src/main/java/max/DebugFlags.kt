package max

import android.util.Log

/**
 * Debug switches read once at start-up. A flag is on when its logcat tag is made loggable at
 * DEBUG, e.g. `adb shell setprop log.tag.UPGRADE_DEBUG_LOGS DEBUG`.
 */
enum class DebugFlags {
    UPGRADE_DEBUG_LOGS;

    fun isEnabled(): Boolean = Log.isLoggable(name, Log.DEBUG)
}
